/*
 * Checks that the download panel fills the chosen working copy with the checked tables. A second
 * download after a local delete keeps the local state unless overwrite is selected; with overwrite
 * selected, the table is restored to 2 features.
 */
package org.solvelin.online.swing.impl.download;

import java.util.List;

import org.junit.Test;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.swing.api.OnlineSwingLocator;

import static org.junit.Assert.assertEquals;

public class OnlineJDownloadImplTest extends OnlineTestSupport {

    @Test
    public void downloadsTheCheckedTablesOverwritingOnlyWhenAsked() throws Exception {
        // A first working copy is created so that the combo has to select "download", the copy
        // given to the panel.
        newWorkingcopy("first");
        OnlineWorkspaceImpl ws = newWorkingcopy("download");
        OnlineJDownloadImpl panel = (OnlineJDownloadImpl) OnlineSwingLocator.getOnlineSwingManager().createDownloadPanel(ws, List.of("towns"), null);
        assertEquals("download", panel.cboWorkspace.getSelectedItem().toString());
        assertEquals(List.of("towns"), panel.getSelectedLayers());
        // actionPerformed returns 0 on success, and the two towns arrive.
        assertEquals(0, panel.actionPerformed());
        assertEquals(2, ws.getFeatures("towns", null).size());

        // Deleting one of the two towns locally is what the next two downloads are compared
        // against.
        ws.edit("towns", towns -> towns.delete(towns.getFeatures(null).get(0)));
        assertEquals(0, panel.actionPerformed());
        assertEquals("kept without overwrite", 1, ws.getFeatures("towns", null).size());
        panel.chkOverwrite.setSelected(true);
        assertEquals(0, panel.actionPerformed());
        assertEquals(2, ws.getFeatures("towns", null).size());
    }
}
