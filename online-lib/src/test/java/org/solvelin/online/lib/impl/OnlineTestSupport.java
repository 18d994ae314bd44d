/*
 * Base class for the library tests. Before each test it starts the libraries and a site server on
 * a free port loaded with the bundled data. It also creates a temporary home holding the user's
 * credentials and registers a requester factory for that site; the server is stopped after each
 * test. newWorkingcopy initialises and registers a working copy of the site's first project,
 * downloaded also downloads roads, and edit and insertRoad make pass-through edits that leave rows
 * in the changes table for upload or revert.
 */
package org.solvelin.online.lib.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.stubs.onlinesite.OnlineSiteServer;
import org.solvelin.tools.library.Library;

import static org.junit.Assert.assertEquals;

/**
 * Starts the libraries as the host does and, for each test, the Online site stand-in with its
 * data file on a free port, with the user of that file in ~/onlineclient.properties.
 */
public abstract class OnlineTestSupport {

    /**
     * Static so the static helpers can read it; each test start overwrites it with the new port.
     */
    protected static String siteUrl;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OnlineSiteServer server;

    @Before
    public void startSite() throws IOException {
        Library.initializeAll();
        // Port 0 lets the server pick a free port, which is read back on the next line.
        server = new OnlineSiteServer(0, OnlineSiteServer.class.getResourceAsStream("/onlinesite-data.json"));
        siteUrl = "http://127.0.0.1:" + server.getPort() + "/";
        File home = folder.newFolder("home");
        try (FileWriter out = new FileWriter(new File(home, "onlineclient.properties"))) {
            out.write("online_user=demo\nonline_password=demo\n");
        }
        // Points user.home at the temporary folder, so ~/onlineclient.properties resolves to the
        // file written above.
        System.setProperty("user.home", home.getAbsolutePath());
        // Registers a requester factory bound to this test's site URL.
        manager().addUserIdentificationRequester(new TestUserIdentificationRequesterFactory(siteUrl));
    }

    @After
    public void stopSite() {
        server.stop();
    }

    protected static OnlineManagerImpl manager() {
        return (OnlineManagerImpl) OnlineLocator.getOnlineManager();
    }

    protected static OnlineProject project() throws IOException {
        // Connects again on each call and takes the first project.
        return manager().connectSite(new URL(siteUrl)).getProjects().get(0);
    }

    /**
     * A new working copy of the site's project, registered under the label.
     */
    protected OnlineWorkspaceImpl newWorkingcopy(String label) throws IOException {
        // The database path is the label under the folder root, and the label is also the key used
        // for the lookup that follows.
        assertEquals(0, manager().initWorkingcopy(new File(folder.getRoot(), label), project(), label, null));
        return (OnlineWorkspaceImpl) manager().getWorkingcopyDescriptor(label).getWorkspace();
    }

    /**
     * A new working copy with the roads downloaded.
     */
    protected OnlineWorkspaceImpl downloaded(String label) throws Exception {
        OnlineWorkspaceImpl ws = newWorkingcopy(label);
        assertEquals(0, ws.download("roads", null));
        return ws;
    }

    /**
     * Renames roads (code, name, code, name...) and deletes those named null, as a user edits.
     */
    protected static void edit(OnlineWorkspaceImpl ws, String... names) throws Exception {
        FeatureStore roads = ws.openStore("roads");
        roads.edit(FeatureStore.MODE_PASS_THROUGH);
        // names alternates code and new name, so its length must be even. For example, edit(ws,
        // "R1", "First", "R2", null) renames R1 and deletes R2.
        for (int i = 0; i < names.length; i += 2) {
            Feature road = roads.getFeatures("\"code\"=?", names[i]).get(0);
            if (names[i + 1] == null) {
                roads.delete(road);
            } else {
                EditableFeature renamed = road.getEditable();
                renamed.set("name", names[i + 1]);
                roads.update(renamed);
            }
        }
        // Finishing accepts the session, so the changes are no longer pending.
        roads.finishEditing();
    }

    /**
     * Inserts the road R4, as a user does.
     */
    protected static void insertRoad(OnlineWorkspaceImpl ws) throws Exception {
        FeatureStore roads = ws.openStore("roads");
        roads.edit(FeatureStore.MODE_PASS_THROUGH);
        EditableFeature road = roads.createNewFeature();
        road.set("code", "R4");
        road.set("name", "New road");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The version and dates are set by hand, so R4 starts at version 1, as the sync tests
        // expect.
        road.set("feat_version_gvol", 1);
        road.set("feat_date_gvol", now);
        road.set("modified_by", "demo");
        road.set("last_modification", now);
        roads.insert(road);
        roads.finishEditing();
    }
}
