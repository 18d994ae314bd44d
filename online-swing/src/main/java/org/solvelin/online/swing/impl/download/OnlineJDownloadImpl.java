/*
 * Shows a panel where the user picks a registered working copy, checks tables to download and sets
 * an overwrite option. The table list is rebuilt from the selected copy's entities on each combo
 * change, and the names given at construction start checked. actionPerformed downloads the checked
 * tables in turn and skips those already present unless overwrite is set. It stops at the first
 * non-zero result.
 */
package org.solvelin.online.swing.impl.download;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.lang3.BooleanUtils;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.swing.api.OnlineJDownload;
import org.solvelin.online.swing.impl.initworkspace.LayersTableModel;
import org.solvelin.tools.swing.api.ToolsSwingLocator;

/**
 * A registered working copy and its tables, to download the checked ones.
 */
public class OnlineJDownloadImpl extends JPanel implements OnlineJDownload {

    final JComboBox<OnlineWorkingcopyDescriptor> cboWorkspace = new JComboBox<>();
    /**
     * Empty until showTables sets a model built from the copy's layers.
     */
    final JTable tblTables = new JTable(new LayersTableModel());
    final JCheckBox chkOverwrite = new JCheckBox("_Overwrite");
    private final List<String> tableNames;

    public OnlineJDownloadImpl(OnlineWorkingcopy workspace, List<String> tableNames, Boolean overwrite) {
        // Three columns (label, 4dlu gap, growing field) and rows for the combo, a gap, the
        // growing table, a gap and the overwrite check.
        this.setLayout(new FormLayout(
            "FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0)", // columns
            "CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0),CENTER:2DLU:NONE,CENTER:DEFAULT:NONE")); // rows
        CellConstraints cc = new CellConstraints();
        this.add(new JLabel("_Working_copy"), cc.xy(1, 1));
        this.add(cboWorkspace, cc.xy(3, 1));
        this.add(new JScrollPane(tblTables), cc.xywh(1, 3, 3, 1));
        this.add(chkOverwrite, cc.xywh(1, 5, 3, 1));
        // Runs after the components are added, so their texts are translated too.
        ToolsSwingLocator.getToolsSwingManager().translate(this);

        // A null list is treated as empty, so no table starts checked.
        this.tableNames = tableNames == null ? List.of() : tableNames;
        chkOverwrite.setSelected(BooleanUtils.isTrue(overwrite));
        DefaultComboBoxModel<OnlineWorkingcopyDescriptor> workspaces = new DefaultComboBoxModel<>();
        // addElement selects the first copy added, so when no code matches, the first copy is the
        // one shown.
        for (OnlineWorkingcopyDescriptor descriptor : OnlineLocator.getOnlineManager().getWorkingcopy().values()) {
            workspaces.addElement(descriptor);
            if (workspace != null && descriptor.getCode().equals(workspace.getCode())) {
                workspaces.setSelectedItem(descriptor);
            }
        }
        cboWorkspace.setModel(workspaces);
        // Added after the model is set, so only later changes of selection reload the tables. The
        // first load is the call below.
        cboWorkspace.addActionListener(e -> this.showTables());
        this.showTables();
    }

    private OnlineWorkingcopy getWorkspace() {
        OnlineWorkingcopyDescriptor descriptor = (OnlineWorkingcopyDescriptor) cboWorkspace.getSelectedItem();
        return descriptor == null ? null : descriptor.getWorkspace();
    }

    private void showTables() {
        List<OnlineLayer> layers = new ArrayList<>();
        if (this.getWorkspace() != null) {
            this.getWorkspace().getEntities().forEach(entity -> layers.add(entity.getLayer()));
        }
        LayersTableModel model = new LayersTableModel(layers);
        for (int row = 0; row < layers.size(); row++) {
            // Checks rows by writing column 0 of the new model. A given name that is not in this
            // copy is ignored.
            model.setValueAt(tableNames.contains(layers.get(row).getName()), row, 0);
        }
        tblTables.setModel(model);
    }

    @Override
    public List<String> getSelectedLayers() {
        List<String> names = new ArrayList<>();
        ((LayersTableModel) tblTables.getModel()).getSelectedLayers().forEach(layer -> names.add(layer.getName()));
        return names;
    }

    /**
     * Without overwrite, a table already in the working copy is left as it is.
     */
    @Override
    public int actionPerformed() {
        OnlineWorkingcopy workspace = this.getWorkspace();
        for (String name : this.getSelectedLayers()) {
            // With overwrite checked, the existence test is skipped. Otherwise a table that the
            // copy's explorer already has is passed over.
            if (chkOverwrite.isSelected() || !workspace.getExplorer().exists(workspace.getExplorer().get(name))) {
                // Returns the first non-zero code, and tables downloaded before it stay
                // downloaded.
                int r = workspace.download(name, null);
                if (r != 0) {
                    return r;
                }
            }
        }
        // Also 0 when nothing is checked or every checked table is skipped.
        return 0;
    }

    @Override
    public JComponent asJComponent() {
        return this;
    }
}
