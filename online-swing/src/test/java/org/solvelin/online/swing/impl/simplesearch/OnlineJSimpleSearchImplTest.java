/*
 * Checks that the simple-search panel, opened on the roads store of a new working copy, keeps only
 * the features with a value that contains the typed text. Searching for RIVER gives one row, whose
 * code is R2.
 */
package org.solvelin.online.swing.impl.simplesearch;

import org.junit.Test;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.swing.api.OnlineSwingLocator;

import static org.junit.Assert.assertEquals;

public class OnlineJSimpleSearchImplTest extends OnlineTestSupport {

    @Test
    public void showsTheFeaturesWithAValueThatContainsTheText() throws Exception {
        OnlineWorkspaceImpl ws = newWorkingcopy("search");
        // The search runs on the rows that this download brings into the working copy's roads
        // store.
        assertEquals(0, ws.download("roads", null));
        OnlineJSimpleSearchImpl panel = (OnlineJSimpleSearchImpl) OnlineSwingLocator.getOnlineSwingManager().createSimpleSearchPanel(ws.openStore("roads"), null);
        panel.txtText.setText("RIVER");
        panel.btnSearch.doClick();
        assertEquals(1, panel.tblFeatures.getRowCount());
        // The column is looked up by its name, so the check holds whatever the column order is.
        assertEquals("R2", panel.tblFeatures.getValueAt(0, panel.tblFeatures.getColumnModel().getColumnIndex("code")));
    }
}
