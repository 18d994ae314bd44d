/*
 * Lays out the Online preferences page: a tabbed pane filling the page, with two tabs. The
 * working-copies tab holds a panel that is one cell growing both ways. The editing tab holds a
 * label and a combo box. The combo box has no items and the working-copies panel no content here,
 * and each component's name is set to its field name.
 */
package org.solvelin.online.app.mainplugin.preferencespages;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.solvelin.andami.preferences.AbstractPreferencePage;

/**
 * The Online preferences: the working copies, and how the feature types of remote tables may be
 * edited.
 */
public class OnlinePageView extends AbstractPreferencePage {

    JTabbedPane tabPreferences = new JTabbedPane();
    JPanel gridWorkspaces = new JPanel();
    JLabel lblRemoteEntityFeatureTypeEditorMode = new JLabel();
    JComboBox cboRemoteEntityFeatureTypeEditorMode = new JComboBox();

    public OnlinePageView() {
        tabPreferences.setName("tabPreferences");
        gridWorkspaces.setName("gridWorkspaces");
        gridWorkspaces.setLayout(new FormLayout("FILL:DEFAULT:GROW(1.0)", "FILL:DEFAULT:GROW(1.0)"));
        tabPreferences.addTab("_Working_copies", gridWorkspaces);

        // Columns 1, 3 and 5 are 4dlu margins, with the label in column 2 and the combo box in the
        // growing column 4. Row 1 is a top gap, and the growing row 3 keeps the controls at the
        // top.
        JPanel panel = new JPanel(new FormLayout(
            "FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE", // columns
            "CENTER:4DLU:NONE,CENTER:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0)")); // rows
        CellConstraints cc = new CellConstraints();
        lblRemoteEntityFeatureTypeEditorMode.setName("lblRemoteEntityFeatureTypeEditorMode");
        lblRemoteEntityFeatureTypeEditorMode.setText("_Remote_table_structure");
        panel.add(lblRemoteEntityFeatureTypeEditorMode, cc.xy(2, 2));
        cboRemoteEntityFeatureTypeEditorMode.setName("cboRemoteEntityFeatureTypeEditorMode");
        panel.add(cboRemoteEntityFeatureTypeEditorMode, cc.xy(4, 2));
        tabPreferences.addTab("_Editing", panel);

        this.setLayout(new BorderLayout());
        this.add(tabPreferences, BorderLayout.CENTER);
    }
}
