/*
 * Checks synchronisation between working copies of the same project on one site. It covers
 * uploading local changes while keeping those the site refuses, and reverting only selected
 * changes. It also covers fetching remote changes in an area or everywhere and then merging,
 * replacing or discarding them, and an upload whose token has expired. Features are compared as
 * sorted code:name:version strings, locally through roads and on the site through siteRoads;
 * changes are compared as operation:feature strings.
 */
package org.solvelin.online.lib.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;

import org.junit.Test;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.online.lib.api.workingcopy.OnlineChange;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends OnlineTestSupport {

    private static final List<String> ROADS = List.of("roads");

    /** The local roads as "code:name:version". */
    private static List<String> roads(OnlineWorkspaceImpl ws) {
        List<String> roads = new ArrayList<>();
        for (Feature road : ws.getFeatures("roads", null)) {
            roads.add(road.get("code") + ":" + road.get("name") + ":" + road.get("feat_version_gvol"));
        }
        // Natural ordering makes the comparison independent of the order rows are read in.
        roads.sort(null);
        return roads;
    }

    /** The site's roads as "code:name:version". */
    private static List<String> siteRoads(OnlineWorkspaceImpl ws) throws Exception {
        List<String> roads = new ArrayList<>();
        // Reads straight from the site, without going through the local table.
        for (JsonObject road : ws.getSite().getFeatures(11, 0, 100).getJsonArray("features").getValuesAs(JsonObject.class)) {
            roads.add(road.getString("code") + ":" + road.getString("name") + ":" + road.getInt("feat_version_gvol"));
        }
        roads.sort(null);
        return roads;
    }

    /** Changes as "operation:feature". */
    private static List<String> changes(List<OnlineChange> changes) {
        List<String> list = new ArrayList<>();
        changes.forEach(change -> list.add(change.getOperation() + ":" + change.getFeatureCode()));
        return list;
    }

    @Test
    public void uploadSendsTheChangesAndKeepsThoseThatFail() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("upload");
        OnlineWorkspaceImpl other = downloaded("upload-other");
        insertRoad(ws);
        edit(ws, "R1", "First", "R2", null);
        assertEquals(0, ws.upload(ROADS, new Timestamp(System.currentTimeMillis()), "Some edits", null));
        assertTrue(ws.getLocalChanges(null).isEmpty());
        // R2 is gone, R1 reaches version 2, R4 starts at 1, and R3 is as the site already held it.
        List<String> expected = List.of("R1:First:2", "R3:Hill lane:2", "R4:New road:1");
        assertEquals(expected, siteRoads(ws));
        assertEquals("the local features get the site's versions", expected, roads(ws));

        // other still holds R1 at its downloaded version, so that update is refused. Its R3
        // matches the site's version 2, so it is accepted and R3 goes to version 3.
        edit(other, "R1", "Stale", "R3", "Steep lane");
        assertEquals("R1 is older than the site's", OnlineWorkspaceImpl.ERR_CANT_UPLOAD, other.upload(ROADS, null, null, null));
        // Only the refused change stays; with continueWhenUploadFails on, the upload carries on
        // past it.
        assertEquals(List.of("1:R1"), changes(other.getLocalChanges(ROADS)));
        assertTrue(siteRoads(ws).contains("R3:Steep lane:3"));

        // With continueWhenUploadFails off, the stale R1 change fails first and the R3 change
        // queued after it stays unsent; the finally turns the setting back on.
        manager().setContinueWhenUploadFails(false);
        try {
            edit(other, "R3", "Hill road");
            assertEquals(OnlineWorkspaceImpl.ERR_CANT_UPLOAD, other.upload(ROADS, null, null, null));
            assertEquals("nothing is sent after the failure", List.of("1:R1", "1:R3"), changes(other.getLocalChanges(ROADS)));
        } finally {
            manager().setContinueWhenUploadFails(true);
        }
    }

    @Test
    public void revertGivesBackTheSelectedFeaturesAsTheSiteHasThem() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("revert");
        List<String> downloaded = roads(ws);
        insertRoad(ws);
        edit(ws, "R1", "First", "R2", null);
        // The first local change here is the insert of R4; deselecting it keeps it out of the
        // revert.
        OnlineChange insert = ws.getLocalChanges(ROADS).get(0);
        ws.setSelected(insert, false);

        assertEquals(0, ws.revert(ROADS, null));
        assertEquals(List.of("2:R4"), changes(ws.getLocalChanges(null)));
        List<String> roads = roads(ws);
        // R1 and R2 come back as downloaded while R4 stays, so removing R4 must leave the
        // downloaded list.
        roads.remove("R4:New road:1");
        assertEquals(downloaded, roads);

        // Selecting the insert again makes the second revert remove R4 as well.
        ws.setSelected(ws.getLocalChanges(ROADS).get(0), true);
        assertEquals(0, ws.revert(ROADS, null));
        assertEquals(downloaded, roads(ws));
        assertTrue(ws.getLocalChanges(null).isEmpty());
    }

    @Test
    public void remoteChangesAreFetchedInTheAreaThenMergedUpdatedOrCleaned() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("remote");
        OnlineWorkspaceImpl other = downloaded("remote-other");
        // other renames R1 and R3, deletes R2 and uploads, while ws edits R3 locally, so R3 is in
        // conflict.
        edit(other, "R1", "North", "R3", "South", "R2", null);
        assertEquals(0, other.upload(ROADS, null, null, null));
        edit(ws, "R3", "Mine");

        // Of the changed roads, only R1 lies in this area, so only its change is fetched.
        assertEquals(0, ws.fetchRemoteChanges(ROADS, manager().createWorkingArea("West", -1, -1, 0.5, 0.5), null));
        assertEquals(List.of("1:R1"), changes(ws.getRemoteChanges(ROADS)));
        assertEquals(0, ws.fetchRemoteChanges(ROADS, null, null));
        assertEquals(List.of("1:R1", "1:R3", "0:R2"), changes(ws.getRemoteChanges(ROADS)));

        // With true, ws keeps its own R3 name but takes the site's version 3, and its local change
        // stays for the upload that brings R3 to version 4.
        assertEquals(0, ws.updateRemoteChanges(ROADS, true, null));
        assertEquals("the kept change takes the site's version", List.of("R1:North:2", "R3:Mine:3"), roads(ws));
        assertEquals(List.of("1:R3"), changes(ws.getLocalChanges(null)));
        assertTrue(ws.getRemoteChanges(null).isEmpty());
        assertEquals(0, ws.fetchRemoteChanges(ROADS, null, null));
        assertTrue("the applied ones are not fetched again", ws.getRemoteChanges(null).isEmpty());
        assertEquals(0, ws.upload(ROADS, null, null, null));
        assertTrue(siteRoads(ws).contains("R3:Mine:4"));

        edit(ws, "R3", "Mine again");
        assertEquals(0, other.fetchRemoteChanges(ROADS, null, null));
        // other takes in ws's R3 at version 4, so its next edit and upload bring R3 to version 5.
        assertEquals(0, other.updateRemoteChanges(ROADS, false, null));
        edit(other, "R3", "Steep");
        assertEquals(0, other.upload(ROADS, null, null, null));
        assertEquals(0, ws.fetchRemoteChanges(ROADS, null, null));
        // With false, the site's R3 replaces ws's locally edited one.
        assertEquals(0, ws.updateRemoteChanges(ROADS, false, null));
        assertEquals(List.of("R1:North:2", "R3:Steep:5"), roads(ws));
        assertTrue("the replaced feature's local change goes", ws.getLocalChanges(null).isEmpty());

        edit(other, "R1", "Pole");
        assertEquals(0, other.upload(ROADS, null, null, null));
        assertEquals(0, ws.fetchRemoteChanges(ROADS, null, null));
        // Cleaning discards the fetched R1 change without applying it, so R1 keeps North.
        assertEquals(0, ws.cleanRemoteChanges(ROADS, null));
        assertTrue(ws.getRemoteChanges(null).isEmpty());
        assertEquals(List.of("R1:North:2", "R3:Steep:5"), roads(ws));
    }

    @Test
    public void anUploadWithAnExpiredTokenAsksTheRequesterAgain() throws Exception {
        OnlineWorkspaceImpl ws = downloaded("expired");
        edit(ws, "R1", "First");
        // A token the site does not accept; the upload has to get a new one through the requester
        // and still succeed.
        ws.getSite().setCurrentAuthorizationToken("JWT expired");
        assertEquals(0, ws.upload(ROADS, null, null, null));
        assertNotEquals("JWT expired", ws.getSite().getCurrentAuthorizationToken());
        assertTrue(siteRoads(ws).contains("R1:First:2"));
    }
}
