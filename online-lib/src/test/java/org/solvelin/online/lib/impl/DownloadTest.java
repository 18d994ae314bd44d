/*
 * Checks that downloading an entity builds its local table, including columns added by a
 * registered feature-type listener. It also checks that the table is filled from the site in
 * pages, that no local changes are recorded, that a repeat download works, and that an unknown
 * entity gives the expected error code.
 */
package org.solvelin.online.lib.impl;

import java.util.List;

import org.junit.Test;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.tables.WorkspaceChangesTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends OnlineTestSupport {

    @Test
    public void downloadCreatesTheTableAndFillsItInPagesWithoutLocalChanges() throws Exception {
        // Registered before the working copy is created, so the listener is in place when the
        // roads table is built; the local_note check below depends on it.
        manager().registerFeatureTypeCreationListener(new OnlineManager.FeatureTypeCreationListener() {
            @Override
            public String getName() {
                return "local_note";
            }

            @Override
            public EditableFeatureType configure(OnlineLayer layer, EditableFeatureType ftype) {
                ftype.add("local_note", DataTypes.STRING);
                return ftype;
            }
        });
        OnlineWorkspaceImpl ws = newWorkingcopy("download");
        // With two features per tile, the three roads need more than one request, so paging is
        // exercised; the finally restores 5000 so later tests are not affected.
        manager().setMaxFeaturesPerTile(2);
        try {
            assertEquals(0, ws.download("roads", null));
        } finally {
            manager().setMaxFeaturesPerTile(5000);
        }
        FeatureStore roads = ws.openStore("roads");
        assertNotNull(roads.getDefaultFeatureTypeQuietly().get("local_note"));
        List<Feature> features = roads.getFeatures(null);
        assertEquals(3, features.size());
        assertEquals("Hill lane", roads.getFeatures("\"code\"=?", "R3").get(0).getString("name"));
        assertTrue(ws.getFeatures(WorkspaceChangesTable.TABLE_NAME, null).isEmpty());
        // A plain download leaves the local revision at 0.
        assertEquals(0, ws.getWorkspaceEntityByName("roads").getLocalRevision());

        assertEquals("downloading again replaces the rows", 0, ws.download("roads", null));
        assertEquals(3, roads.getFeatures(null).size());
        // rivers is not an entity of the project.
        assertEquals(OnlineWorkspaceImpl.ERR_ENTITY_NOT_EXISTS, ws.download("rivers", null));
    }
}
