/*
 * Stops a layer from entering editing when its Online layer is read-only. Only the notification
 * sent before a store enters editing is handled. The code looks up the store's working copy and
 * finds the layer through it. For a read-only layer it cancels the notification and shows a
 * translated warning naming the layer. The working copy is disposed in the finally block whatever
 * happens inside it.
 */
package org.solvelin.online.app.mainplugin;

import javax.swing.JOptionPane;

import org.solvelin.fmap.dal.EditingNotification;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.impl.OnlineUtils;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.observer.Observable;
import org.solvelin.tools.observer.Observer;
import org.solvelin.tools.swing.api.ToolsSwingLocator;

/**
 * Refuses to start editing a layer whose Online entity is read-only, and tells the user why.
 */
public class EditingNotificationObserver implements Observer {

    @Override
    public void update(Observable observable, Object notification) {
        EditingNotification n = (EditingNotification) notification;
        // Every other notification type passes through untouched.
        if (!n.getType().equals("BEFORE_ENTER_EDITING_STORE")) {
            return;
        }
        OnlineWorkingcopy workspace = OnlineLocator.getOnlineManager().getWorkingcopy(n.getFeatureStore());
        // A store with no working copy is left to enter editing as usual, and nothing needs
        // disposing then.
        if (workspace == null) {
            return;
        }
        try {
            OnlineLayer layer = OnlineUtils.getOnlineLayer((OnlineWorkspaceImpl) workspace, n.getFeatureStore());
            if (layer != null && layer.isReadOnly()) {
                // Cancelling is what keeps the layer out of editing; OnlineExtensionTest expects
                // startEditing to return false for such a layer.
                n.cancel();
                ToolsSwingLocator.getThreadSafeDialogsManager().messageDialog(
                    ToolsLocator.getI18nManager().getTranslation("_The_layer_{0}_is_read_only_and_cant_be_edited", new String[] {layer.getLabel()}),
                    ToolsLocator.getI18nManager().getTranslation("_Online"),
                    JOptionPane.WARNING_MESSAGE
                );
            }
        } finally {
            DisposeUtils.disposeQuietly(workspace);
        }
    }
}
