/*
 * Shows a list of changes as rows of check, table name, feature code and operation, with column
 * names and operations translated through the I18n manager. Only the check column can be edited.
 * An edit writes the selection to the working copy, not to the row, and then runs the callback,
 * which the controller uses to rebuild both change tables.
 */
package org.solvelin.online.swing.impl.changes;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.solvelin.online.lib.api.workingcopy.OnlineChange;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.tools.ToolsLocator;

/**
 * Changes of a working copy with a leading check column, that the working copy keeps.
 */
public class ChangesTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"", "_Table", "_Feature", "_Operation"};
    /**
     * Indexed by the change's operation code: 0 is delete, 1 is update and 2 is insert.
     */
    private static final String[] OPERATIONS = {"_Delete", "_Update", "_Insert"};

    /**
     * Package-visible, so the controller can reach the change behind a selected row and set the
     * check on every row.
     */
    final List<OnlineChange> changes;
    private final OnlineWorkingcopy workspace;
    private final Runnable checked;

    /**
     * checked runs after a check is changed.
     */
    public ChangesTableModel(OnlineWorkingcopy workspace, List<OnlineChange> changes, Runnable checked) {
        this.workspace = workspace;
        this.changes = changes;
        this.checked = checked;
    }

    @Override
    public int getRowCount() {
        return changes.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return ToolsLocator.getI18nManager().getTranslation(COLUMNS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The Boolean class makes JTable draw column 0 as a check box.
        return column == 0 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    @Override
    public Object getValueAt(int row, int column) {
        OnlineChange change = changes.get(row);
        switch (column) {
            case 0:
                return change.isSelected();
            case 1:
                return change.getEntityName();
            case 2:
                return change.getFeatureCode();
            default:
                return ToolsLocator.getI18nManager().getTranslation(OPERATIONS[change.getOperation()]);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Any value other than Boolean.TRUE unchecks. The model keeps no copy of the check, so
        // getValueAt reads it back from change.isSelected.
        workspace.setSelected(changes.get(row), Boolean.TRUE.equals(value));
        checked.run();
    }
}
