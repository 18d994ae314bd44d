/*
 * Drives the register-workspace panel through its fields and buttons, checking the panel's list
 * against the manager's working copies after each step. The panel first lists the one registered
 * copy, and Remove unregisters it from both. Add then sets a message for a file that holds no
 * working copy. For the copy's own database file it clears the message and registers it again
 * under the same code.
 */
package org.solvelin.online.swing.impl.registerworkspace;

import java.io.File;

import org.junit.Test;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.swing.api.OnlineSwingLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OnlineJRegisterWorkspaceImplTest extends OnlineTestSupport {

    @Test
    public void listsRemovesAndAddsWorkingcopies() throws Exception {
        // Clearing the registrations first leaves only the copy created below, which is why the
        // list size of 1 holds.
        manager().clean();
        OnlineWorkspaceImpl ws = newWorkingcopy("registered");
        OnlineJRegisterWorkspaceImpl panel = (OnlineJRegisterWorkspaceImpl) OnlineSwingLocator.getOnlineSwingManager().createRegisterWorkspacePanel();
        assertEquals(1, panel.lstWorkspaces.getModel().getSize());
        assertEquals("registered", panel.lstWorkspaces.getModel().getElementAt(0).getLabel());

        panel.lstWorkspaces.setSelectedIndex(0);
        panel.btnRemove.doClick();
        assertEquals(0, panel.lstWorkspaces.getModel().getSize());
        assertTrue(manager().getWorkingcopy().isEmpty());

        // No working copy was created under this name in the test folder, so Add is expected to
        // fail and report it in the message label.
        panel.txtFile.setText(new File(folder.getRoot(), "other.mv.db").getPath());
        panel.btnAdd.doClick();
        assertFalse(panel.lblMessage.getText().isEmpty());
        // This is the database file of the copy made above. The checks below expect its code back,
        // so the copy is found again through its file alone.
        panel.txtFile.setText(new File(folder.getRoot(), "registered.mv.db").getPath());
        panel.btnAdd.doClick();
        assertEquals("", panel.lblMessage.getText());
        assertEquals(ws.getCode(), panel.lstWorkspaces.getModel().getElementAt(0).getCode());
        assertEquals(ws.getCode(), manager().getWorkingcopy().values().iterator().next().getCode());
    }
}
