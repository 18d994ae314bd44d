/*
 * Builds a new Online panel on every call and passes the arguments on to its constructor. It also
 * holds the host services in one field, which the changes panel reads through OnlineSwingLocator.
 * A static helper fills a text field from a file chooser, and the init panel uses it for its file.
 */
package org.solvelin.online.swing.impl;

import java.sql.Timestamp;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.swing.api.OnlineJDownload;
import org.solvelin.online.swing.api.OnlineJInitWorkingcopy;
import org.solvelin.online.swing.api.OnlineJRegisterWorkspace;
import org.solvelin.online.swing.api.OnlineSwingManager;
import org.solvelin.online.swing.api.OnlineSwingServices;
import org.solvelin.online.swing.impl.changes.OnlineJChangesController;
import org.solvelin.online.swing.impl.download.OnlineJDownloadImpl;
import org.solvelin.online.swing.impl.initworkspace.OnlineJInitWorkingcopyImpl;
import org.solvelin.online.swing.impl.registerworkspace.OnlineJRegisterWorkspaceImpl;
import org.solvelin.online.swing.impl.simplesearch.OnlineJSimpleSearchImpl;
import org.solvelin.tools.arguments.Arguments;
import org.solvelin.tools.swing.api.Component;

/**
 * Makes the panels of the Online tools, and keeps the host services they use.
 */
public class DefaultOnlineSwingManager implements OnlineSwingManager {

    /**
     * Null until setDefaultServices runs, and getDefaultServices returns it as it is.
     */
    private OnlineSwingServices defaultServices;

    @Override
    public OnlineJInitWorkingcopy createInitWorkspacePanel() {
        // A new instance on each call, so no two dialogs share panel state.
        return new OnlineJInitWorkingcopyImpl();
    }

    @Override
    public OnlineJDownload createDownloadPanel(OnlineWorkingcopy workspace, List<String> tableNames, Boolean overwrite) {
        return new OnlineJDownloadImpl(workspace, tableNames, overwrite);
    }

    @Override
    public Component createChangesPanel(OnlineWorkingcopy workspace, List<String> tableNames, Timestamp efectivedate, String comment) {
        return new OnlineJChangesController(workspace, tableNames, efectivedate, comment);
    }

    @Override
    public Component createSimpleSearchPanel(FeatureStore store, Arguments arguments) {
        return new OnlineJSimpleSearchImpl(store);
    }

    @Override
    public OnlineJRegisterWorkspace createRegisterWorkspacePanel() {
        return new OnlineJRegisterWorkspaceImpl();
    }

    @Override
    public void setDefaultServices(OnlineSwingServices services) {
        this.defaultServices = services;
    }

    @Override
    public OnlineSwingServices getDefaultServices() {
        return this.defaultServices;
    }

    /**
     * Lets the user choose the file that the text field names.
     */
    public static void chooseFile(JTextField file) {
        // The chooser starts from the path that the field already holds.
        JFileChooser chooser = new JFileChooser(file.getText());
        // A save dialog lets the user name a file that does not exist yet. When the dialog is
        // cancelled, the field keeps its text.
        if (chooser.showSaveDialog(file) == JFileChooser.APPROVE_OPTION) {
            // The absolute path is stored, so the value does not depend on the working directory.
            file.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
