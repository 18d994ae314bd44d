/*
 * Shared base of the add-table and add-layer wizards. initWizard rebuilds the list from every
 * registered working copy, keeping only entities whose table exists in that copy's database.
 * openSelectedStore opens the chosen entry through the data manager, using the explorer's provider
 * name and the entity's parameters. The subclasses' executeWizard then adds the opened store to
 * the project.
 */
package org.solvelin.online.app.mainplugin.addlayer;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.solvelin.app.gui.WizardPanel;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.workingcopy.OnlineEntity;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;

/**
 * Lists the downloaded tables of the registered working copies, to open the chosen one.
 */
public abstract class AbstractWizardOnline extends WizardPanel {

    record Table(OnlineWorkingcopy workspace, OnlineEntity entity) {

        @Override
        public String toString() {
            // This is the list's text, "working copy label: entity label"; the tests pick an entry
            // by the end of this text.
            return this.workspace.getLabel() + ": " + this.entity.getLabel();
        }
    }

    final JList<Table> lstTables = new JList<>();

    protected AbstractWizardOnline() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(lstTables), BorderLayout.CENTER);
    }

    @Override
    public void initWizard() {
        DefaultListModel<Table> tables = new DefaultListModel<>();
        for (OnlineWorkingcopyDescriptor descriptor : OnlineLocator.getOnlineManager().getWorkingcopy().values()) {
            OnlineWorkingcopy workspace = descriptor.getWorkspace();
            JDBCServerExplorer explorer = workspace.getExplorer();
            for (OnlineEntity entity : workspace.getEntities()) {
                // Entities with no table in the working copy's database are left out.
                if (explorer.exists(explorer.get(entity.getEntityName()))) {
                    tables.addElement(new Table(workspace, entity));
                }
            }
        }
        lstTables.setModel(tables);
    }

    /**
     * Opens the store of the chosen table, to hand it to the project.
     */
    protected FeatureStore openSelectedStore() throws Exception {
        // With nothing selected getSelectedValue returns null, and this line throws
        // NullPointerException.
        JDBCServerExplorer explorer = lstTables.getSelectedValue().workspace().getExplorer();
        return DALLocator.getDataManager().openStore(explorer.getProviderName(), explorer.get(lstTables.getSelectedValue().entity().getEntityName()));
    }

    @Override
    public String getTabName() {
        return "Online";
    }
}
