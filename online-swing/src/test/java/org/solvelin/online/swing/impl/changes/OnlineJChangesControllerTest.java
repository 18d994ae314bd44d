package org.solvelin.online.swing.impl.changes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.solvelin.online.lib.api.workingcopy.WorkingArea;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.swing.api.OnlineJRegisterWorkspace;
import org.solvelin.online.swing.api.OnlineSwingLocator;
import org.solvelin.online.swing.api.OnlineSwingServices;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.WindowManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.solvelin.online.swing.impl.AnsweringWindowManager.answerDialogs;

public class OnlineJChangesControllerTest extends OnlineTestSupport {

    /**
     * The single table most of these tests pass to the screen and to upload.
     */
    private static final List<String> ROADS = List.of("roads");

    /** The host side: records what the screen asks of it. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Kept newest first, because addWorkingAreaToHistory inserts at index 0.
     */
    private final List<WorkingArea> history = new ArrayList<>();
    private final List<WorkingArea> bookmarks = new ArrayList<>();

    @Before
    public void setServices() {
        OnlineSwingLocator.getOnlineSwingManager().setDefaultServices(new OnlineSwingServices() {
            @Override
            public WorkingArea getWorkingAreaFromView() {
                // Area from -1,-1 to 0.5,0.5; the working area test expects its text as "-1.0 -1.0
                // 0.5 0.5".
                return manager().createWorkingArea("View", -1, -1, 0.5, 0.5);
            }

            @Override
            public WorkingArea getWorkingAreaFromDialog() {
                // A second, larger area with its own label, so switching between View and Dialog
                // shows up in the label field.
                return manager().createWorkingArea("Dialog", 0, 0, 9, 9);
            }

            @Override
            public List<WorkingArea> getWorkingAreaHistory() {
                return history;
            }

            @Override
            public void addWorkingAreaToHistory(WorkingArea workingArea) {
                history.add(0, workingArea);
            }

            @Override
            public List<WorkingArea> getWorkingAreaBookmarks() {
                return bookmarks;
            }

            @Override
            public void addWorkingAreaBookmark(WorkingArea workingArea) {
                bookmarks.add(workingArea);
            }

            @Override
            public void zoomTo(String geometry) {
                calls.add("zoom " + geometry);
            }

            @Override
            public void centerOn(String geometry) {
                calls.add("center " + geometry);
            }

            @Override
            public void highlight(String geometry) {
                calls.add("highlight " + geometry);
            }

            @Override
            public void cleanHighlighted() {
                calls.add("clean");
            }

            @Override
            public void showForm(String title, Map<String, Object> feature) {
                // Records the title and only the "name" value, for example "form roads R1 First".
                calls.add("form " + title + " " + feature.get("name"));
            }
        });
    }

    @After
    public void showDialogs() {
        // Puts a dialog-showing manager back so the next test does not inherit a registered
        // answer.
        ToolsSwingLocator.registerWindowManager(new WindowManager());
    }

    private static OnlineJChangesController screen(OnlineWorkspaceImpl ws, List<String> tableNames) {
        // The cast gives the tests access to the controller's view, task and checked tables; the
        // timestamp is zero.
        return (OnlineJChangesController) OnlineSwingLocator.getOnlineSwingManager().createChangesPanel(ws, tableNames, new Timestamp(0), "From the screen");
    }

    private static void await(OnlineJChangesController screen) throws Exception {
        // join waits for the background task. The empty invokeAndWait then lets any UI updates
        // that the task queued on the event thread run before the assertions read labels.
        screen.task.join();
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void theTablesOfTheChosenWorkingcopyAreCheckedAndFiltered() throws Exception {
        // Starting clean and adding "other" leaves exactly two working copies, which the combo
        // toggle later in this test relies on.
        manager().clean();
        newWorkingcopy("other");
        OnlineWorkspaceImpl ws = downloaded("tables");
        edit(ws, "R1", "First");
        OnlineJChangesController screen = screen(ws, List.of("towns"));
        assertEquals("tables", screen.view.cboWorkspace.getSelectedItem().toString());
        assertEquals(2, tables(screen).getChildCount());
        // The count is 0 even though R1 was edited, because no table is checked yet.
        assertEquals("0", screen.view.lblLocalChangesCount.getText());

        // The recommended check picks roads, which holds the edit, rather than towns, the table
        // passed to the screen. The count then becomes 1.
        screen.view.btnLocalCheckRecomendedEntities.doClick();
        assertEquals(Set.of("roads"), screen.checkedTables);
        assertEquals("1", screen.view.lblLocalChangesCount.getText());
        screen.view.btnLocalUnCheckAllEntities.doClick();
        assertEquals(Set.of(), screen.checkedTables);
        screen.view.btnLocalCheckAllEntities.doClick();
        assertEquals(Set.of("roads", "towns"), screen.checkedTables);
        // "TOW" matches "towns", so the filter ignores case.
        screen.view.txtLocalTablesFilter.setText("TOW");
        assertEquals(1, tables(screen).getChildCount());
        assertEquals("towns", tables(screen).getChildAt(0).toString());
        screen.view.btnLocalCollapseAllEntities.doClick();
        assertFalse(screen.view.treeLocalTables.isExpanded(0));
        screen.view.btnLocalExpandAllEntities.doClick();
        assertTrue(screen.view.treeLocalTables.isExpanded(0));

        List<Object> shown = new ArrayList<>();
        // List.add returns true, so the negation makes every dialog answer false; the contents are
        // only recorded.
        answerDialogs(contents -> !shown.add(contents));
        screen.view.btnWorkspace.doClick();
        assertTrue(shown.get(0) instanceof OnlineJRegisterWorkspace);
        // 1 minus the index flips between the two entries, 0 and 1.
        screen.view.cboWorkspace.setSelectedIndex(1 - screen.view.cboWorkspace.getSelectedIndex());
        assertEquals("other", tables(screen).toString());
    }

    private static TreeNode tables(OnlineJChangesController screen) {
        // The root's first child is the working copy node; its children are the tables and its
        // label is the working copy's name.
        return ((TreeNode) screen.view.treeLocalTables.getModel().getRoot()).getChildAt(0);
    }

    @Test
    public void theCheckedLocalChangesAreUploadedOrReverted() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("local");
        OnlineWorkspaceImpl other = downloaded("local-other");
        // R1 is renamed and R2 is deleted (the null value), giving two local changes.
        edit(ws, "R1", "First", "R2", null);
        OnlineJChangesController screen = screen(ws, ROADS);
        assertEquals("2", screen.view.lblLocalChangesCount.getText());
        screen.view.btnLocalUnCheckAll.doClick();
        assertEquals(false, screen.view.tblLocalChanges.getValueAt(0, 0));
        // Checking row 0 in the table is written through to the working copy's own change list,
        // which the next assertion reads.
        screen.view.tblLocalChanges.setValueAt(true, 0, 0);
        assertEquals(true, ws.getLocalChanges(ROADS).get(0).isSelected());

        // Only the checked change is uploaded. R2 remains as the only row, and the progress bar
        // ends at 1 of 1.
        screen.view.btnLocalUpload.doClick();
        await(screen);
        assertEquals("1", screen.view.lblLocalChangesCount.getText());
        assertEquals("R2", screen.view.tblLocalChanges.getValueAt(0, 2));
        assertEquals("Ok", screen.view.lblStatusMessages.getText());
        assertEquals(1, screen.view.pbStatus.getMaximum());
        assertEquals(1, screen.view.pbStatus.getValue());

        screen.view.btnLocalCheckAll.doClick();
        // Revert restores R2, bringing roads back to 3 features and leaving nothing to revert.
        screen.view.btnLocalRevert.doClick();
        await(screen);
        assertEquals("0", screen.view.lblLocalChangesCount.getText());
        assertFalse(screen.view.btnLocalRevert.isEnabled());
        assertEquals(3, ws.getFeatures("roads", null).size());

        edit(other, "R3", "South");
        // upload returns 0 when it succeeds, here and in the later tests.
        assertEquals(0, other.upload(ROADS, null, null, null));
        edit(ws, "R2", "Second");
        // Synchronize uploads the local R2 edit, then fetches remote changes. Per the message,
        // that gives 2: the other copy's R3 and the upload just made.
        screen.view.btnSynchronize.doClick();
        await(screen);
        assertEquals("0", screen.view.lblLocalChangesCount.getText());
        assertEquals("uploaded, then fetched since the last revision seen", "2", screen.view.lblRemoteChangesCount.getText());
    }

    @Test
    public void remoteChangesAreFetchedInTheZoneAndApplied() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("remote");
        OnlineWorkspaceImpl other = downloaded("remote-other");
        edit(other, "R1", "North", "R3", "South");
        assertEquals(0, other.upload(ROADS, null, null, null));
        OnlineJChangesController screen = screen(ws, ROADS);
        // The view area from -1,-1 to 0.5,0.5 becomes the area in force. Zone index 1 limits the
        // fetch to it, and only one of the two remote changes falls inside; zone 0 fetches both.
        screen.view.btnWorkingAreaFromView.doClick();
        screen.view.cboSynchorizationZone.setSelectedIndex(1);
        screen.view.btnRemoteReloadChanges.doClick();
        await(screen);
        assertEquals("only in the working area", "1", screen.view.lblRemoteChangesCount.getText());
        screen.view.cboSynchorizationZone.setSelectedIndex(0);
        screen.view.btnRemoteReloadChanges.doClick();
        await(screen);
        assertEquals("2", screen.view.lblRemoteChangesCount.getText());

        // Only the first row is checked, so Update applies R1 alone and one remote change is left.
        screen.view.btnRemoteUncheckAll.doClick();
        screen.view.tblRemoteChanges.setValueAt(true, 0, 0);
        screen.view.btnRemoteUpdate.doClick();
        await(screen);
        assertEquals("North", ws.getFeatures("roads", "\"code\"='R1'").get(0).get("name"));
        assertEquals("1", screen.view.lblRemoteChangesCount.getText());
        // R3 is edited locally before the merge, and the merge keeps the local name "Mine" while
        // clearing the remote list.
        edit(ws, "R3", "Mine");
        screen.view.btnRemoteCheckAll.doClick();
        screen.view.btnRemoteMerge.doClick();
        await(screen);
        assertEquals("Mine", ws.getFeatures("roads", "\"code\"='R3'").get(0).get("name"));
        assertEquals("0", screen.view.lblRemoteChangesCount.getText());

        screen.view.btnRemoteReloadChanges.doClick();
        await(screen);
        // After a reload sees nothing new, another upload from the other copy appears as exactly
        // one remote change. Clean then empties the list.
        edit(other, "R1", "Pole");
        assertEquals(0, other.upload(ROADS, null, null, null));
        screen.view.btnRemoteReloadChanges.doClick();
        await(screen);
        assertEquals("1", screen.view.lblRemoteChangesCount.getText());
        screen.view.btnRemoteCleanChanges.doClick();
        await(screen);
        assertEquals("0", screen.view.lblRemoteChangesCount.getText());
    }

    @Test
    public void theWorkingAreaInForceComesFromTheViewTheDialogTheHistoryOrTheBookmarks() throws Exception {
        OnlineJChangesController screen = screen(downloaded("area"), ROADS);
        // No working area is in force until one is chosen.
        assertEquals("", screen.view.txtWorkingArea.getText());
        screen.view.btnWorkingAreaFromView.doClick();
        assertEquals("View", screen.view.txtWorkingAreaLabel.getText());
        assertEquals("-1.0 -1.0 0.5 0.5", screen.view.txtWorkingArea.getText());
        screen.view.btnWorkingAreaDialog.doClick();
        assertEquals("Dialog", screen.view.txtWorkingAreaLabel.getText());

        // Picking View and then Dialog put two entries in the history. Because the history is
        // newest first, item 1 is View and clicking it makes View current again.
        JPopupMenu menu = screen.createMenu(history);
        assertEquals(2, menu.getComponentCount());
        ((JMenuItem) menu.getComponent(1)).doClick();
        assertEquals("View", screen.view.txtWorkingAreaLabel.getText());
        // The first item of the bookmarks menu stores the area in force, which is View here. Once
        // that bookmark exists, the first item of a fresh menu restores it, taking the screen from
        // Dialog back to View.
        menu = screen.createBookmarksMenu();
        ((JMenuItem) menu.getComponent(0)).doClick();
        assertEquals("View", bookmarks.get(0).getLabel());
        screen.view.btnWorkingAreaDialog.doClick();
        ((JMenuItem) screen.createBookmarksMenu().getComponent(0)).doClick();
        assertEquals("View", screen.view.txtWorkingAreaLabel.getText());
    }

    @Test
    public void theMapButtonsActOnTheSelectedChangesFeature() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("map");
        edit(ws, "R1", "First", "R2", null);
        OnlineJChangesController screen = screen(ws, ROADS);
        // With no row selected, the map buttons start disabled.
        assertFalse(screen.view.btnLocalZoom.isEnabled());
        screen.view.tblLocalChanges.setRowSelectionInterval(1, 1);
        // Row 1 is the deleted R2; neither zoom nor form is enabled for it.
        assertFalse("R2 is gone", screen.view.btnLocalZoom.isEnabled() || screen.view.btnLocalShowForm.isEnabled());
        screen.view.tblLocalChanges.setRowSelectionInterval(0, 0);
        // Clean stays disabled until something has been highlighted.
        assertFalse(screen.view.btnLocalCleanHighligthed.isEnabled());
        for (javax.swing.JButton button : new javax.swing.JButton[] {screen.view.btnLocalZoom, screen.view.btnLocalCenter,
            screen.view.btnLocalHighlight, screen.view.btnLocalCleanHighligthed, screen.view.btnLocalShowForm}) {
            button.doClick();
        }
        // The five calls arrive in click order, and all of them use R1's geometry and its new
        // name.
        assertEquals(List.of("zoom LINESTRING (0 0, 1 1)", "center LINESTRING (0 0, 1 1)", "highlight LINESTRING (0 0, 1 1)",
            "clean", "form roads R1 First"), calls);
        // A local highlight does not enable the remote clean button.
        assertFalse(screen.view.btnRemoteCleanHighligthed.isEnabled());

        OnlineWorkspaceImpl other = downloaded("map-other");
        edit(other, "R2", null);
        assertEquals(0, other.upload(ROADS, null, null, null));
        screen.view.btnRemoteReloadChanges.doClick();
        await(screen);
        screen.view.tblRemoteChanges.setRowSelectionInterval(0, 0);
        screen.view.btnRemoteZoom.doClick();
        // Index 5 is the first call after the five local ones. Zooming to a remote delete uses
        // R2's geometry from before it was deleted.
        assertEquals("a remote delete has the feature as it was", "zoom LINESTRING (1 1, 2 0)", calls.get(5));
    }

    @Test
    public void theStatusTellsHowTheTaskEnded() throws Exception {
        // The other copy uploads its R1 first, so uploading this copy's stale R1 edit fails. The
        // status shows the upload caption and the manager's ERR_CANT_UPLOAD message, and the local
        // change is kept.
        OnlineWorkspaceImpl ws = downloaded("status");
        OnlineWorkspaceImpl other = downloaded("status-other");
        edit(other, "R1", "North");
        assertEquals(0, other.upload(ROADS, null, null, null));
        edit(ws, "R1", "Stale");
        OnlineJChangesController screen = screen(ws, ROADS);
        screen.view.btnLocalUpload.doClick();
        await(screen);
        assertEquals("Online upload", screen.view.lblStatusCaption.getText());
        assertEquals(manager().getErrorMessage(OnlineWorkspaceImpl.ERR_CANT_UPLOAD), screen.view.lblStatusMessages.getText());
        assertEquals("1", screen.view.lblLocalChangesCount.getText());
    }
}
