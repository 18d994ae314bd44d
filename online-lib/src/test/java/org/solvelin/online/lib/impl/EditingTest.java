/*
 * Checks how edits to a downloaded entity store become local changes. It covers the edit-mode
 * property and tags set when a store is opened, recording at each edit in pass-through and append
 * editing, and recording only at finish in full editing. It also checks that stores left in
 * editing and then garbage collected do not hide a live store from FeatureStoreObserver. Each test
 * makes its own working copy through downloadedRoads or downloaded and keeps it in ws, which the
 * changes helper reads.
 */
package org.solvelin.online.lib.impl;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.swing.DALSwingLocator;
import org.solvelin.online.lib.impl.workspace.FeatureStoreObserver;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.tables.WorkspaceChangesTable;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.dynobject.Tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EditingTest extends OnlineTestSupport {

    /**
     * Must be set by the test before changes is called.
     */
    private OnlineWorkspaceImpl ws;

    private FeatureStore downloadedRoads(String label) throws Exception {
        ws = newWorkingcopy(label);
        assertEquals(0, ws.download("roads", null));
        return ws.openStore("roads");
    }

    private static Feature feature(FeatureStore store, String code) {
        return store.getFeatures("\"code\"=?", code).get(0);
    }

    /** The recorded changes as "operation:feature", and whether any is still in an editing session. */
    private List<String> changes(boolean pending) {
        List<String> changes = new ArrayList<>();
        for (Feature change : ws.getFeatures(WorkspaceChangesTable.TABLE_NAME, null)) {
            // A row is pending while COD_EDITSESSION still holds a session code. Comparing with
            // pending keeps either only pending rows or only accepted ones.
            if ((change.get("COD_EDITSESSION") != null) == pending) {
                // An insert reads as, for example, 2:<generated code>, and an update of R1 reads
                // as 1:R1.
                changes.add(change.get("OPERATION") + ":" + change.get("FEATUREID"));
            }
        }
        return changes;
    }

    /**
     * The code is left unset, so the store's own editing has to fill it.
     */
    private static EditableFeature newRoad(FeatureStore roads) {
        EditableFeature road = roads.createNewFeature();
        road.set("name", "By hand");
        road.set("modified_by", "demo");
        road.set("last_modification", new Timestamp(System.currentTimeMillis()));
        return road;
    }

    @Test
    public void openingAnEntityStoreSetsItsEditModeAndTags() throws Exception {
        FeatureStore roads = downloadedRoads("edit-open");
        assertEquals(0, roads.getProperty("DAL.featureTypeEditMode"));
        Tags tags = roads.getDefaultFeatureTypeQuietly().getTags();
        assertEquals("roads", tags.get("online.storename"));
        assertEquals("Roads", tags.get("online.label"));
        assertEquals("name", tags.get("online.fieldforlabel"));
        assertEquals("Road axes", roads.getDefaultFeatureTypeQuietly().getDescription());

        // The finally puts the mode back to 0, so stores opened in other tests get the usual mode.
        manager().setRemoteEntityFeatureTypeEditorMode(7);
        try {
            assertEquals("an unknown mode is taken as 2", 2, ws.openStore("roads").getProperty("DAL.featureTypeEditMode"));
        } finally {
            manager().setRemoteEntityFeatureTypeEditorMode(0);
        }
    }

    @Test
    public void passThroughChangesAreRecordedAndAcceptedOnFinish() throws Exception {
        FeatureStore roads = downloadedRoads("edit-passthrough");
        roads.edit(FeatureStore.MODE_PASS_THROUGH);
        EditableFeature road = roads.createNewFeature();
        road.set("name", "New road");
        // Notifying BEFORE_INSERT_FEATURE by hand runs the listeners that fill in the code,
        // version, user and dates checked next, before the row is inserted.
        DALSwingLocator.getEditingNotificationManager().notifyObservers("BEFORE_INSERT_FEATURE", roads, road);
        assertEquals(32, road.getString("code").length());
        assertEquals(1, road.get("feat_version_gvol"));
        assertEquals("demo", road.get("modified_by"));
        assertNotNull(road.get("feat_date_gvol"));
        assertNotNull(road.get("last_modification"));
        roads.insert(road);
        EditableFeature r1 = feature(roads, "R1").getEditable();
        r1.set("lanes", 4);
        roads.update(r1);
        roads.delete(feature(roads, "R2"));
        // A delete by filter has to be recorded just like a delete of a feature; this gives the
        // fourth change.
        roads.delete("\"code\"='R3'");
        // In pass-through mode each edit is recorded at once, still marked with the session.
        assertEquals(4, changes(true).size());

        roads.finishEditing();
        // After the finish the same four rows remain, now with the session mark cleared.
        assertEquals(List.of("2:" + road.getString("code"), "1:R1", "0:R2", "0:R3"), changes(false));
        assertTrue(changes(true).isEmpty());
        assertEquals(4, feature(roads, "R1").getInt("lanes"));
    }

    @Test
    public void appendChangesAreDroppedOnCancelAndFullEditChangesRecordedOnFinish() throws Exception {
        FeatureStore roads = downloadedRoads("edit-modes");
        roads.edit(FeatureStore.MODE_APPEND);
        roads.insert(newRoad(roads));
        assertEquals(1, changes(true).size());
        // Cancelling deletes the rows of the append session.
        roads.cancelEditing();
        assertTrue(changes(true).isEmpty());

        roads.edit(FeatureStore.MODE_FULLEDIT);
        EditableFeature road = newRoad(roads);
        roads.insert(road);
        assertNotNull("a blank code is created", road.getString("code"));
        EditableFeature r1 = feature(roads, "R1").getEditable();
        r1.set("name", "Renamed");
        roads.update(r1);
        roads.delete(feature(roads, "R2"));
        assertTrue("nothing is recorded before the finish", changes(true).isEmpty());
        roads.finishEditing();
        assertEquals(List.of("2:" + road.getString("code"), "1:R1", "0:R2"), changes(false));
        // The finish also applies the edits to the roads table itself.
        assertTrue(roads.getFeatures("\"code\"='R2'").isEmpty());
        assertEquals("Renamed", feature(roads, "R1").getString("name"));
    }

    /** A roads store left in editing and no longer held. */
    private WeakReference<FeatureStore> droppedInEditing() throws Exception {
        FeatureStore store = ws.openStore("roads");
        store.edit(FeatureStore.MODE_FULLEDIT);
        // The store is disposed while still in editing and afterwards held only weakly, so it can
        // be collected without its editing ever being finished.
        DisposeUtils.dispose(store);
        return new WeakReference<>(store);
    }

    private static void collect(WeakReference<FeatureStore> store) {
        // At most 20 requests; System.gc is only a hint, so the loop may end with the store still
        // reachable.
        for (int i = 0; i < 20 && store.get() != null; i++) {
            System.gc();
        }
    }

    @Test
    public void aCollectedStoreHidesNoLaterStoreInEditing() throws Exception {
        ws = downloaded("edit-collected");
        WeakReference<FeatureStore> gone = droppedInEditing();
        FeatureStore roads = ws.openStore("roads");
        roads.edit(FeatureStore.MODE_FULLEDIT);
        collect(gone);
        // Each check runs after a dropped store has been collected, to show that its stale entry
        // does not make the observer miss roads.
        assertTrue(FeatureStoreObserver.isEditing(roads));
        collect(droppedInEditing());
        assertTrue(FeatureStoreObserver.isThereAnyStoreInEditing());
        collect(droppedInEditing());
        assertTrue(FeatureStoreObserver.IsThereConflictingStoresInEdition());
        // Ends the editing started on roads.
        roads.cancelEditing();
    }
}
