/*
 * Checks what initWorkingcopy creates and returns. This covers the internal tables and their four
 * repository rows, the workspace variables, the project's entities and the registration. It also
 * checks the numeric results for a null file, a null explorer, a blank label, a fresh file, and a
 * file that already holds a working copy.
 */
package org.solvelin.online.lib.impl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.tables.VarsTable;
import org.solvelin.tools.util.HasAFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InitWorkingcopyTest extends OnlineTestSupport {

    @Test
    public void initWritesTablesConfigAndEntitiesAndRegisters() throws Exception {
        OnlineWorkspaceImpl ws = newWorkingcopy("init");

        List<String> tables = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection(ws.getExplorerParameters().getUrl())) {
            // Table names are read through JDBC metadata for the PUBLIC schema, not through the
            // data layer.
            try (ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", null, null)) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            // One repository row is expected for each internal table whose name starts with
            // ONLINE_.
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM GVSIGD_REPOSITORY WHERE NAME LIKE 'ONLINE_%'")) {
                rs.next();
                assertEquals(4, rs.getInt(1));
            }
        }
        assertTrue(tables.containsAll(OnlineManagerImpl.INTERNAL_WORKSPACE_TABLES));
        assertEquals(ws.getCode(), VarsTable.get(ws, "WORKSPACE_CODE"));
        assertEquals("init", VarsTable.get(ws, "WORKSPACE_LABEL"));
        assertEquals(siteUrl, VarsTable.get(ws, "SITE_URL"));
        assertEquals("Roads", ws.getWorkspaceEntityByName("roads").getLabel());
        assertNotNull(ws.getWorkspaceEntityByName("towns"));
        // The new copy is registered under its code without any further call.
        assertEquals(ws.getCode(), manager().getWorkingcopy(ws.getCode()).getCode());
    }

    @Test
    public void initReturnsTheCodesOfItsInputs() throws Exception {
        // The casts select the File and JDBCServerExplorer overloads for the null arguments.
        assertEquals(1, manager().initWorkingcopy((File) null, project(), "x", null));
        assertEquals(2, manager().initWorkingcopy((JDBCServerExplorer) null, project(), "x", null));
        HasAFile params = (HasAFile) DALLocator.getDataManager().createServerExplorerParameters("H2Spatial");
        params.setFile(new File(folder.getRoot(), "blank"));
        JDBCServerExplorer explorer = (JDBCServerExplorer) DALLocator.getDataManager().openServerExplorer(
            "H2Spatial", (JDBCServerExplorerParameters) params
        );
        // A label of a single space is refused with 6, even though the explorer is valid.
        assertEquals(6, manager().initWorkingcopy(explorer, project(), " ", null));
        File file = new File(folder.getRoot(), "twice.mv.db");
        // A null label is accepted; the label then comes from the file name, as the next check
        // shows.
        assertEquals(0, manager().initWorkingcopy(file, project(), null, null));
        assertNotNull("the label defaults to the file name without extension", manager().getWorkingcopyDescriptor("twice"));
        // Initialising the same file a second time gives 102.
        assertEquals(102, manager().initWorkingcopy(file, project(), "again", null));
    }
}
