/*
 * Lists the working copies registered with the OnlineManager and lets the user register one more
 * from a file, or deregister the selected one. Each button handler calls the manager first and
 * then showWorkspaces, which rebuilds the whole list from manager.getWorkingcopy(). The list
 * therefore holds no state of its own beyond the current selection.
 */
package org.solvelin.online.swing.impl.registerworkspace;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.swing.api.OnlineJRegisterWorkspace;
import org.solvelin.online.swing.impl.DefaultOnlineSwingManager;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.swing.api.ToolsSwingLocator;

/**
 * The registered working copies; an existing one is added from its file.
 */
public class OnlineJRegisterWorkspaceImpl extends JPanel implements OnlineJRegisterWorkspace {

    final JList<OnlineWorkingcopyDescriptor> lstWorkspaces = new JList<>();
    final JButton btnRemove = new JButton("_Remove");
    final JTextField txtFile = new JTextField();
    final JButton btnFile = new JButton("...");
    final JButton btnAdd = new JButton("_Add");
    final JLabel lblMessage = new JLabel();

    public OnlineJRegisterWorkspaceImpl() {
        // Seven columns with 4DLU gaps in columns 2, 4 and 6. Row 1 grows and holds the list
        // across all seven columns; row 3 holds Remove, row 5 the file controls, and row 7 the
        // message across columns 3 to 7.
        this.setLayout(new FormLayout(
            "FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
            "FILL:DEFAULT:GROW(1.0),CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE")); // rows
        CellConstraints cc = new CellConstraints();
        this.add(new JScrollPane(lstWorkspaces), cc.xywh(1, 1, 7, 1));
        this.add(btnRemove, cc.xy(7, 3));
        this.add(new JLabel("_Working_copy_file"), cc.xy(1, 5));
        this.add(txtFile, cc.xy(3, 5));
        this.add(btnFile, cc.xy(5, 5));
        this.add(btnAdd, cc.xy(7, 5));
        this.add(lblMessage, cc.xywh(3, 7, 5, 1));
        ToolsSwingLocator.getToolsSwingManager().translate(this);

        // The chooser writes the chosen path into txtFile; nothing is registered until Add is
        // pressed.
        btnFile.addActionListener(e -> DefaultOnlineSwingManager.chooseFile(txtFile));
        btnAdd.addActionListener(e -> {
            // A null descriptor from openWorkingcopy is treated as a failure; any other result
            // counts as added.
            boolean added = OnlineLocator.getOnlineManager().openWorkingcopy(new File(txtFile.getText())) != null;
            // Success clears the label so that an earlier error does not stay on screen.
            lblMessage.setText(added ? "" : ToolsLocator.getI18nManager().getTranslation("_The_file_is_not_a_working_copy"));
            // The list is refreshed after a failure as well as after a success.
            this.showWorkspaces();
        });
        btnRemove.addActionListener(e -> {
            // With nothing selected, Remove does nothing.
            if (lstWorkspaces.getSelectedValue() != null) {
                OnlineLocator.getOnlineManager().deregisterWorkingcopy(lstWorkspaces.getSelectedValue().getCode());
                this.showWorkspaces();
            }
        });
        this.showWorkspaces();
    }

    private void showWorkspaces() {
        OnlineManager manager = OnlineLocator.getOnlineManager();
        // The list is replaced with the map's current values in the map's iteration order; the
        // zero-length array only gives the element type.
        lstWorkspaces.setListData(manager.getWorkingcopy().values().toArray(new OnlineWorkingcopyDescriptor[0]));
    }

    @Override
    public JComponent asJComponent() {
        return this;
    }
}
