/*
 * Walks the new working copy panel through a connection to a site that cannot be reached, then to
 * the test site. It then checks one layer, names the copy, and confirms that only that layer was
 * downloaded into the registered copy.
 */
package org.solvelin.online.swing.impl.initworkspace;

import java.io.File;

import org.junit.Test;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.swing.api.OnlineSwingLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class OnlineJInitWorkingcopyImplTest extends OnlineTestSupport {

    @Test
    public void initializesAWorkingcopyOfTheChosenProjectAndDownloadsTheCheckedLayers() throws Exception {
        OnlineJInitWorkingcopyImpl panel = (OnlineJInitWorkingcopyImpl) OnlineSwingLocator.getOnlineSwingManager().createInitWorkspacePanel();
        // Nothing listens on port 1, so connecting fails with a message, and the panel's action
        // then returns 1.
        panel.txtSiteURL.setText("http://127.0.0.1:1/");
        panel.btnConnect.doClick();
        assertFalse("a site that can't be reached says why", panel.lblMessage.getText().isEmpty());
        assertEquals(1, panel.actionPerformed());

        panel.txtSiteURL.setText(siteUrl);
        panel.btnConnect.doClick();
        assertEquals("", panel.lblMessage.getText());
        assertEquals("Roads demo", panel.cboProjects.getSelectedItem().toString());
        // The demo project has two layers; row 1 is towns, and only that row is checked.
        assertEquals(2, panel.tblLayers.getRowCount());
        assertEquals("towns", panel.tblLayers.getValueAt(1, 2));
        panel.tblLayers.setValueAt(true, 1, 0);
        panel.txtFile.setText(new File(folder.getRoot(), "panel.mv.db").getPath());
        // With the name field empty, the name comes from the file name with ".mv.db" removed:
        // "panel".
        assertEquals("the file names a copy without a name", "panel", panel.getWorkspaceName());
        panel.txtName.setText("From the panel");

        assertEquals(0, panel.actionPerformed());
        assertEquals("From the panel", panel.getWorkspaceName());
        OnlineWorkspaceImpl ws = (OnlineWorkspaceImpl) manager().getWorkingcopyDescriptor("From the panel").getWorkspace();
        assertEquals(2, ws.getFeatures("towns", null).size());
        // roads was not checked, so no table for it exists in the new copy.
        assertFalse(ws.getExplorer().exists(ws.getExplorer().get("roads")));
    }
}
