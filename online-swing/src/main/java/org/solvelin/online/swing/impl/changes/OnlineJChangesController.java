/*
 * Drives the changes window: a combo to choose the working copy, a tree of its tables to check,
 * and tables of the local and remote changes of the checked tables. checkedTables is the shared
 * state. Tree clicks and the check buttons change it, and showChanges rebuilds both change tables
 * from it and enables buttons by row count. Library calls run on a new thread through run, which
 * posts status back to the event thread and then calls showChanges. The working area is the head
 * of the host's history, and the map buttons act on the selected change through the default
 * services.
 */
package org.solvelin.online.swing.impl.changes;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.workingcopy.OnlineChange;
import org.solvelin.online.lib.api.workingcopy.OnlineEntity;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.lib.api.workingcopy.WorkingArea;
import org.solvelin.online.swing.api.OnlineSwingLocator;
import org.solvelin.online.swing.api.OnlineSwingServices;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.swing.api.Component;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.task.SimpleTaskStatus;

/**
 * Binds OnlineJChangesView: the tables of a working copy, their local and remote changes, the
 * working area of a fetch and the status of the running task. The map buttons go through the
 * default OnlineSwingServices.
 */
public class OnlineJChangesController implements Component {

    /**
     * A library call that reports progress to the status and returns a code. getErrorMessage turns
     * the code into text, and synchronize treats a non-zero code as a reason to stop.
     */
    private interface Task {

        int run(SimpleTaskStatus status);
    }

    final OnlineJChangesView view = new OnlineJChangesView();
    /**
     * Names of the checked tables. The set is not cleared when another working copy is chosen.
     */
    final Set<String> checkedTables = new HashSet<>();
    private final Timestamp efectivedate;
    private final String comment;
    /**
     * Replaced whenever the combo selection changes, and null when nothing is selected.
     */
    private OnlineWorkingcopy workspace;
    /**
     * The head of the host's working-area history, refreshed by showWorkingArea. fetch uses it
     * only when the zone combo is on its second item.
     */
    private WorkingArea workingArea;
    /**
     * A single flag shared by the clean buttons of the local and remote tables.
     */
    private boolean highlighted;
    /**
     * The last task started; it runs away from the event thread.
     */
    Thread task;

    public OnlineJChangesController(OnlineWorkingcopy workspace, List<String> tableNames, Timestamp efectivedate, String comment) {
        this.workspace = workspace;
        this.efectivedate = efectivedate;
        this.comment = comment;
        // Tables named by the caller start checked; null means that none start checked.
        if (tableNames != null) {
            this.checkedTables.addAll(tableNames);
        }
        ToolsSwingLocator.getToolsSwingManager().translate(view);
        // Order matters: fetch reads index 1 as the working-area choice.
        view.cboSynchorizationZone.addItem(ToolsLocator.getI18nManager().getTranslation("_Whole_table"));
        view.cboSynchorizationZone.addItem(ToolsLocator.getI18nManager().getTranslation("_Working_area"));

        // JComboBox.setSelectedItem fires an action event, so each showWorkspaces run ends up
        // here, sets workspace and reloads the tree and the changes.
        view.cboWorkspace.addActionListener(e -> {
            // The selected item is null when no working copy is registered or when showWorkspaces
            // finds no match.
            OnlineWorkingcopyDescriptor descriptor = (OnlineWorkingcopyDescriptor) view.cboWorkspace.getSelectedItem();
            this.workspace = descriptor == null ? null : descriptor.getWorkspace();
            this.showTables();
        });
        view.btnWorkspace.addActionListener(e -> {
            JComponent panel = OnlineSwingLocator.getOnlineSwingManager().createRegisterWorkspacePanel().asJComponent();
            ToolsSwingLocator.getWindowManager().createDialog(panel, ToolsLocator.getI18nManager().getTranslation("_Working_copies")).show(true);
            // Rebuilds the list after the register dialog. The current working copy stays selected
            // if it is still registered.
            this.showWorkspaces();
        });

        // The working copy's node holds a node with a check box for each table.
        view.treeLocalTables.setCellRenderer((tree, value, selected, expanded, leaf, row, focus) -> {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // Level 0 is the root and level 1 holds the working copy's label. Only table nodes at
            // level 2 get a check box, ticked from checkedTables.
            if (node.getLevel() < 2) {
                return new JLabel(String.valueOf(node.getUserObject()));
            }
            // The box is only drawn, not live; the mouse listener below does the toggling.
            JCheckBox check = new JCheckBox((String) node.getUserObject(), this.checkedTables.contains(node.getUserObject()));
            check.setOpaque(false);
            return check;
        });
        view.treeLocalTables.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = view.treeLocalTables.getPathForLocation(e.getX(), e.getY());
                // A three-node path (root, working copy, table) means a table was clicked. Clicks
                // on empty space give a null path, and clicks on the working copy give a shorter
                // one.
                if (path != null && path.getPathCount() == 3) {
                    String name = (String) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                    // remove returns false when the name was not checked, in which case it is
                    // added, so each click toggles the table.
                    if (!checkedTables.remove(name)) {
                        checkedTables.add(name);
                    }
                    showChanges();
                }
            }
        });
        // Every edit of the filter rebuilds the tree and both change tables.
        view.txtLocalTablesFilter.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                showTables();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                showTables();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                showTables();
            }
        });
        view.btnLocalCheckAllEntities.addActionListener(e -> {
            this.checkedTables.clear();
            // Replaces the set with every table of the working copy.
            this.workspace.getEntities().forEach(entity -> this.checkedTables.add(entity.getEntityName()));
            this.showChanges();
        });
        view.btnLocalUnCheckAllEntities.addActionListener(e -> {
            this.checkedTables.clear();
            this.showChanges();
        });
        view.btnLocalCheckRecomendedEntities.addActionListener(e -> {
            this.checkedTables.clear();
            // Checks only the tables named by the local changes, and drops every other check.
            this.workspace.getLocalChanges(null).forEach(change -> this.checkedTables.add(change.getEntityName()));
            this.showChanges();
        });
        view.btnLocalCollapseAllEntities.addActionListener(e -> view.treeLocalTables.collapseRow(0));
        view.btnLocalExpandAllEntities.addActionListener(e -> view.treeLocalTables.expandRow(0));
        view.btnEntitiesReload.addActionListener(e -> this.showTables());

        view.btnLocalCheckAll.addActionListener(e -> this.checkChanges(view.tblLocalChanges, true));
        view.btnLocalUnCheckAll.addActionListener(e -> this.checkChanges(view.tblLocalChanges, false));
        view.btnLocalRefresh.addActionListener(e -> this.showChanges());
        // Each of these calls runs on a worker thread through run. getTables copies checkedTables
        // when the task starts.
        view.btnLocalUpload.addActionListener(e -> this.run("_Upload", this::upload));
        view.btnLocalRevert.addActionListener(e -> this.run("_Revert", status -> this.workspace.revert(this.getTables(), status)));
        view.btnSynchronize.addActionListener(e -> this.run("_Synchronize", status -> {
            // A non-zero upload code is returned at once and the fetch is skipped. The fetch runs
            // only after an upload that returns 0.
            int r = this.upload(status);
            return r != 0 ? r : this.fetch(status);
        }));
        view.btnRemoteReloadChanges.addActionListener(e -> this.run("_Remote_changes", this::fetch));
        view.btnRemoteCheckAll.addActionListener(e -> this.checkChanges(view.tblRemoteChanges, true));
        view.btnRemoteUncheckAll.addActionListener(e -> this.checkChanges(view.tblRemoteChanges, false));
        // The boolean picks a plain update (false) or a merge (true) in updateRemoteChanges.
        view.btnRemoteUpdate.addActionListener(e -> this.run("_Update", status -> this.workspace.updateRemoteChanges(this.getTables(), false, status)));
        view.btnRemoteMerge.addActionListener(e -> this.run("_Merge", status -> this.workspace.updateRemoteChanges(this.getTables(), true, status)));
        view.btnRemoteCleanChanges.addActionListener(e -> this.run("_Clean", status -> this.workspace.cleanRemoteChanges(this.getTables(), status)));
        // Both tables share the same binding logic and the single highlighted flag.
        this.bindMapButtons(view.tblLocalChanges, view.btnLocalZoom, view.btnLocalCenter, view.btnLocalHighlight, view.btnLocalCleanHighligthed, view.btnLocalShowForm);
        this.bindMapButtons(view.tblRemoteChanges, view.btnRemoteZoom, view.btnRemoteCenter, view.btnRemoteHighlight, view.btnRemoteCleanHighligthed, view.btnRemoteShowForm);

        // A null from the services, such as no view or a cancelled dialog, leaves the history as
        // it is but still re-reads it.
        view.btnWorkingAreaFromView.addActionListener(e -> this.setWorkingArea(services().getWorkingAreaFromView()));
        view.btnWorkingAreaDialog.addActionListener(e -> this.setWorkingArea(services().getWorkingAreaFromDialog()));
        // The menu is built anew on each press, so it follows the current history.
        view.btnWorkingAreaHistory.addActionListener(e -> this.showMenu(view.btnWorkingAreaHistory, this.createMenu(services().getWorkingAreaHistory())));
        view.btnWorkingAreaBookmarks.addActionListener(e -> this.showMenu(view.btnWorkingAreaBookmarks, this.createBookmarksMenu()));

        view.btnClose.addActionListener(e -> {
            // Closes the window that holds the view. A view that is not in a window is left alone.
            Window window = SwingUtilities.getWindowAncestor(view);
            if (window != null) {
                window.dispose();
            }
        });
        // Startup order: the working area is read first, then showWorkspaces selects a copy, and
        // through the combo's listener that loads the tables and changes.
        view.pbStatus.setValue(0);
        this.showWorkingArea();
        this.showWorkspaces();
    }

    /**
     * Looked up on each call, so services set after the panel was built are still used.
     */
    private static OnlineSwingServices services() {
        return OnlineSwingLocator.getOnlineSwingManager().getDefaultServices();
    }

    /**
     * A copy, so a task on another thread does not iterate the set while the event thread changes
     * it.
     */
    private List<String> getTables() {
        return new ArrayList<>(this.checkedTables);
    }

    /**
     * The registered working copies, the one in use selected.
     */
    private void showWorkspaces() {
        String code = this.workspace == null ? null : this.workspace.getCode();
        OnlineWorkingcopyDescriptor[] descriptors = OnlineLocator.getOnlineManager().getWorkingcopy().values().toArray(new OnlineWorkingcopyDescriptor[0]);
        view.cboWorkspace.setModel(new DefaultComboBoxModel<>(descriptors));
        for (OnlineWorkingcopyDescriptor descriptor : descriptors) {
            // With no current working copy, the first descriptor wins; otherwise the one with the
            // same code is selected.
            if (code == null || descriptor.getCode().equals(code)) {
                view.cboWorkspace.setSelectedItem(descriptor);
                return;
            }
        }
        // Reached when the list is empty or the current copy is no longer registered. The null
        // selection makes the listener set workspace to null.
        view.cboWorkspace.setSelectedItem(null);
    }

    /**
     * The tables of the working copy whose name or label holds the filter, under the working copy.
     */
    private void showTables() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        if (this.workspace != null) {
            DefaultMutableTreeNode tables = new DefaultMutableTreeNode(this.workspace.getLabel());
            for (OnlineEntity entity : this.workspace.getEntities()) {
                String filter = view.txtLocalTablesFilter.getText();
                // Matching ignores case and is done against either the table name or its label.
                if (StringUtils.containsIgnoreCase(entity.getEntityName(), filter) || StringUtils.containsIgnoreCase(entity.getLabel(), filter)) {
                    tables.add(new DefaultMutableTreeNode(entity.getEntityName()));
                }
            }
            root.add(tables);
        }
        view.treeLocalTables.setModel(new DefaultTreeModel(root));
        // A new model starts collapsed, so row 0 is expanded again after each rebuild.
        view.treeLocalTables.expandRow(0);
        this.showChanges();
    }

    /**
     * The local and remote changes of the checked tables.
     */
    private void showChanges() {
        // The tree model does not change on a check, so a repaint is what makes the boxes follow
        // checkedTables.
        view.treeLocalTables.repaint();
        boolean none = this.workspace == null;
        // Both models get showChanges as their callback, so checking one change rebuilds both
        // tables and their counts.
        view.tblLocalChanges.setModel(new ChangesTableModel(this.workspace, none ? List.of() : this.workspace.getLocalChanges(this.getTables()), this::showChanges));
        view.tblRemoteChanges.setModel(new ChangesTableModel(this.workspace, none ? List.of() : this.workspace.getRemoteChanges(this.getTables()), this::showChanges));
        int local = view.tblLocalChanges.getRowCount();
        int remote = view.tblRemoteChanges.getRowCount();
        view.lblLocalChangesCount.setText(String.valueOf(local));
        view.lblRemoteChangesCount.setText(String.valueOf(remote));
        // The bulk buttons depend on row count; for example, 0 remote changes disables all five
        // remote buttons.
        for (JButton button : new JButton[] {view.btnLocalCheckAll, view.btnLocalUnCheckAll, view.btnLocalUpload, view.btnLocalRevert}) {
            button.setEnabled(local > 0);
        }
        for (JButton button : new JButton[] {view.btnRemoteCheckAll, view.btnRemoteUncheckAll, view.btnRemoteUpdate, view.btnRemoteMerge, view.btnRemoteCleanChanges}) {
            button.setEnabled(remote > 0);
        }
    }

    private void checkChanges(JTable table, boolean checked) {
        // Writes the check for every row through the working copy, then rebuilds, so the table
        // shows what the working copy reports.
        for (OnlineChange change : ((ChangesTableModel) table.getModel()).changes) {
            this.workspace.setSelected(change, checked);
        }
        this.showChanges();
    }

    private int upload(SimpleTaskStatus status) {
        // efectivedate and comment are the ones given to the constructor and go with every upload.
        return this.workspace.upload(this.getTables(), this.efectivedate, this.comment, status);
    }

    /**
     * Fetches the remote changes of the whole tables, or of the working area when it is chosen.
     */
    private int fetch(SimpleTaskStatus status) {
        boolean inArea = view.cboSynchorizationZone.getSelectedIndex() == 1;
        // When the working-area item is chosen but no area is in force, null is passed, the same
        // as for whole tables.
        return this.workspace.fetchRemoteChanges(this.getTables(), inArea ? this.workingArea : null, status);
    }

    /**
     * Runs a library call away from the event thread, following its status, and then shows its
     * result and the changes.
     */
    private void run(String title, Task task) {
        SimpleTaskStatus status = ToolsLocator.getTaskStatusManager().createDefaultSimpleTaskStatus(ToolsLocator.getI18nManager().getTranslation(title));
        // Notifications may come on the worker thread, so the labels and bar are updated on the
        // event thread.
        status.addObserver((observable, notification) -> SwingUtilities.invokeLater(() -> this.showStatus(status)));
        // Shows the new task's title and empty progress at once, before the thread starts.
        this.showStatus(status);
        // The field holds the latest thread. Starting another task neither stops nor waits for an
        // earlier one.
        this.task = new Thread(() -> {
            int r = task.run(status);
            SwingUtilities.invokeLater(() -> {
                // When the call returns, the text for its code replaces the last status message
                // and both change tables reload.
                view.lblStatusMessages.setText(OnlineLocator.getOnlineManager().getErrorMessage(r));
                this.showChanges();
            });
        }, title);
        this.task.start();
    }

    private void showStatus(SimpleTaskStatus status) {
        view.lblStatusCaption.setText(status.getTitle());
        view.lblStatusMessages.setText(status.getMessage());
        view.pbStatus.setMaximum((int) status.getMaxValue());
        view.pbStatus.setValue((int) status.getCurValue());
    }

    private static OnlineChange getSelectedChange(JTable table) {
        int row = table.getSelectedRow();
        // Null when no row is selected.
        return row < 0 ? null : ((ChangesTableModel) table.getModel()).changes.get(row);
    }

    /**
     * The buttons act on the feature of the change selected in the table, and are enabled only
     * when it has one.
     */
    private void bindMapButtons(JTable table, JButton zoom, JButton center, JButton highlight, JButton clean, JButton form) {
        Runnable enable = () -> {
            OnlineChange change = getSelectedChange(table);
            // Zoom, center and highlight need a geometry; the form needs the feature's values.
            boolean geometry = change != null && change.getGeometry() != null;
            zoom.setEnabled(geometry);
            center.setEnabled(geometry);
            highlight.setEnabled(geometry);
            // The clean button follows the shared highlighted flag, not the selection.
            clean.setEnabled(this.highlighted);
            form.setEnabled(change != null && change.getFeature() != null);
        };
        table.getSelectionModel().addListSelectionListener(e -> enable.run());
        // setModel fires the "model" property, which showChanges triggers on every refresh, so the
        // buttons follow the new rows.
        table.addPropertyChangeListener("model", e -> enable.run());
        zoom.addActionListener(e -> services().zoomTo(getSelectedChange(table).getGeometry()));
        center.addActionListener(e -> services().centerOn(getSelectedChange(table).getGeometry()));
        highlight.addActionListener(e -> {
            services().highlight(getSelectedChange(table).getGeometry());
            this.showHighlighted(true);
        });
        clean.addActionListener(e -> {
            services().cleanHighlighted();
            this.showHighlighted(false);
        });
        form.addActionListener(e -> {
            OnlineChange change = getSelectedChange(table);
            // The form title is the table name and the feature code joined by a space, for example
            // "roads 42".
            services().showForm(change.getEntityName() + " " + change.getFeatureCode(), change.getFeature());
        });
        enable.run();
    }

    private void showHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // Both clean buttons share the flag, so a highlight from either table enables both.
        view.btnLocalCleanHighligthed.setEnabled(highlighted);
        view.btnRemoteCleanHighligthed.setEnabled(highlighted);
    }

    /**
     * Puts a working area in force, first in the history.
     */
    private void setWorkingArea(WorkingArea area) {
        // A null area adds nothing, and the display is re-read anyway.
        if (area != null) {
            services().addWorkingAreaToHistory(area);
        }
        this.showWorkingArea();
    }

    private void showWorkingArea() {
        List<WorkingArea> history = services().getWorkingAreaHistory();
        // showWorkingArea takes the first history entry as the area in force, which the services
        // keep at the front. An empty history leaves no area.
        this.workingArea = history.isEmpty() ? null : history.get(0);
        view.txtWorkingAreaLabel.setText(this.workingArea == null ? "" : this.workingArea.getLabel());
        // The envelope values are joined with single spaces.
        view.txtWorkingArea.setText(this.workingArea == null ? "" : StringUtils.join(this.workingArea.getEnvelope(), ' '));
    }

    JPopupMenu createMenu(List<WorkingArea> areas) {
        JPopupMenu menu = new JPopupMenu();
        for (WorkingArea area : areas) {
            JMenuItem item = new JMenuItem(area.getLabel());
            // Picking an item adds its area to the history again, which puts it in force.
            item.addActionListener(e -> this.setWorkingArea(area));
            menu.add(item);
        }
        return menu;
    }

    /**
     * The bookmarks, and an item that adds the working area in force to them.
     */
    JPopupMenu createBookmarksMenu() {
        JPopupMenu menu = this.createMenu(services().getWorkingAreaBookmarks());
        JMenuItem add = new JMenuItem(ToolsLocator.getI18nManager().getTranslation("_Add_to_bookmarks"));
        // Disabled when no area is in force, so this item never bookmarks null.
        add.setEnabled(this.workingArea != null);
        // Reads workingArea at click time, which is the area in force then.
        add.addActionListener(e -> services().addWorkingAreaBookmark(this.workingArea));
        menu.add(add);
        return menu;
    }

    private void showMenu(JButton button, JPopupMenu menu) {
        // Opens just below the button's lower edge.
        menu.show(button, 0, button.getHeight());
    }

    @Override
    public JComponent asJComponent() {
        return view;
    }
}
