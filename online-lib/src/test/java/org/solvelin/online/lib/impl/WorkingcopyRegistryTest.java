/*
 * Checks the manager's registry of working copies. It covers lookup by code or by label in any
 * case, recognising a working-copy database by file or by explorer parameters, and deregistering
 * by file, code or object, then reopening from the file. It also covers finding the working copy
 * behind an opened store, and saving the registry through the persistence manager and restoring it
 * after clean.
 */
package org.solvelin.online.lib.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.StoreProperties;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.persistence.PersistenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WorkingcopyRegistryTest extends OnlineTestSupport {

    @Test
    public void registerLookUpDeregisterAndClean() throws Exception {
        OnlineWorkspaceImpl ws = newWorkingcopy("registry");
        File file = new File(folder.getRoot(), "registry");
        String code = ws.getCode();

        assertEquals(code, manager().getWorkingcopyDescriptor(code).getCode());
        // Lookup by label ignores case: REGISTRY finds the copy labelled registry.
        assertEquals(code, manager().getWorkingcopyDescriptor("REGISTRY").getCode());
        // The database file is recognised with its .mv.db extension; plain is a path where no
        // working copy was made.
        assertTrue(manager().isWorkingcopy(new File(folder.getRoot(), "registry.mv.db")));
        assertTrue(manager().isWorkingcopy(ws.getExplorerParameters()));
        assertFalse(manager().isWorkingcopy(new File(folder.getRoot(), "plain")));

        // Deregistering by the base path drops only the registry entry; the database stays, and
        // openWorkingcopy reads it again.
        manager().deregisterWorkingcopy(file);
        assertNull(manager().getWorkingcopy(code));
        assertEquals("opened again from its file", code, manager().openWorkingcopy(file).getCode());
        assertEquals("registry", manager().getWorkingcopy(code).getLabel());
        manager().deregisterWorkingcopy(code);
        assertNull(manager().getWorkingcopyDescriptor(code));

        // The second argument gives the reopened copy a new label.
        OnlineWorkingcopy opened = manager().openWorkingcopy(file, "renamed");
        assertEquals("renamed", opened.getLabel());
        manager().deregisterWorkingcopy(opened);
        assertNull(manager().getWorkingcopy(code));

        newWorkingcopy("other");
        manager().clean();
        // clean empties the registry; getWorkingcopy with no argument returns the whole map.
        assertTrue(manager().getWorkingcopy().isEmpty());
    }

    @Test
    public void workingcopyOfAStore() throws Exception {
        OnlineWorkspaceImpl ws = newWorkingcopy("stores");
        assertEquals(0, ws.download("towns", null));
        FeatureStore towns = ws.openStore("towns");
        assertEquals(ws.getCode(), manager().getWorkingcopy(towns).getCode());
        // Looking the copy up also leaves the store marked as online.
        assertEquals(StoreProperties.MODE_ONLINE, StoreProperties.getOnlineMode(towns));
        assertEquals("cached on the store", ws.getCode(), manager().getWorkingcopy(towns).getCode());

        // ONLINE_CONFIG is an internal table of the copy, so its store belongs to no working copy.
        assertNull(manager().getWorkingcopy(ws.openStore("ONLINE_CONFIG")));

        // A separate H2 database, prepared by plainDatabase, that is not a working copy.
        JDBCServerExplorer other = (JDBCServerExplorer) DALLocator.getDataManager().openServerExplorer("H2Spatial", plainDatabase());
        FeatureStore plain = DALLocator.getDataManager().openStore("H2Spatial", other.get("GVSIGD_CONFIG"));
        assertNull(manager().getWorkingcopy(plain));
        assertEquals(StoreProperties.MODE_NOT_ONLINE, StoreProperties.getOnlineMode(plain));

        manager().deregisterWorkingcopy(ws.getCode());
        assertEquals("found through the store's own explorer", ws.getCode(), manager().getWorkingcopy(towns).getCode());
        // Finding the copy through the store also registers it again.
        assertEquals(ws.getCode(), manager().getWorkingcopyDescriptor(ws.getCode()).getCode());
    }

    /**
     * Returns parameters for a fresh H2 database at plain, prepared through the database workspace
     * manager; the test opens GVSIGD_CONFIG from it.
     */
    private org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters plainDatabase() {
        org.solvelin.fmap.dal.store.h2.H2SpatialServerExplorerParameters params
            = (org.solvelin.fmap.dal.store.h2.H2SpatialServerExplorerParameters) DALLocator.getDataManager().createServerExplorerParameters("H2Spatial");
        params.setFile(new File(folder.getRoot(), "plain"));
        org.solvelin.fmap.dal.DatabaseWorkspaceManager system = DALLocator.getDataManager().createDatabaseWorkspaceManager(params);
        system.createTable(2);
        return params;
    }

    @Test
    public void workingcopiesSurviveARestart() throws Exception {
        OnlineWorkspaceImpl ws = newWorkingcopy("persisted");
        PersistenceManager persistence = ToolsLocator.getPersistenceManager();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes a HashMap copy of the registry to bytes; clean then empties the registry, so the
        // restore starts from nothing.
        persistence.putObject(saved, new HashMap<>(manager().getWorkingcopy()));
        manager().clean();

        @SuppressWarnings("unchecked")
        Map<String, OnlineWorkingcopyDescriptor> restored
            = (Map<String, OnlineWorkingcopyDescriptor>) persistence.getObject(new ByteArrayInputStream(saved.toByteArray()));
        // Registers the descriptors read back from the bytes.
        manager().restoreWorkingcopy(restored);
        OnlineWorkingcopyDescriptor descriptor = manager().getWorkingcopyDescriptor(ws.getCode());
        assertEquals("persisted", descriptor.getLabel());
        OnlineWorkingcopy workspace = descriptor.getWorkspace();
        assertEquals(ws.getCode(), workspace.getCode());
        // The workspace reopened from the descriptor points at the same database URL.
        assertEquals(ws.getExplorerParameters().getUrl(), workspace.getExplorerParameters().getUrl());
        // The descriptor and the manager hand out the same workspace instance.
        assertSame(workspace, manager().getWorkingcopy(ws.getCode()));
    }
}
