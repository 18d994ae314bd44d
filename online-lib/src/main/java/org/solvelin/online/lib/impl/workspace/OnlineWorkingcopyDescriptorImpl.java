/*
 * Describes one Online working copy by its label, code and JDBC explorer parameters, which are the
 * only values persisted. The explorer and the workspace are opened lazily from those parameters
 * and cached. Every getter that returns one of them binds an extra reference that the caller must
 * dispose. dropExpiredCaches releases both cached objects once the descriptor has been idle for
 * more than a minute, and later calls reopen them.
 */
package org.solvelin.online.lib.impl.workspace;

import java.util.ConcurrentModificationException;
import java.util.Date;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataManager;
import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.dispose.impl.AbstractDisposable;
import org.solvelin.tools.dynobject.DynStruct;
import org.solvelin.tools.exception.BaseException;
import org.solvelin.tools.persistence.PersistenceManager;
import org.solvelin.tools.persistence.PersistentState;
import org.solvelin.tools.persistence.exception.PersistenceException;

/**
 * Implementation of {@link OnlineWorkingcopyDescriptor}
 * 
 */
public class OnlineWorkingcopyDescriptorImpl extends AbstractDisposable implements OnlineWorkingcopyDescriptor {
    private String label;
    private String code;
    private JDBCServerExplorerParameters explorerParameters;
    private JDBCServerExplorer explorer;
    private OnlineWorkingcopy workspace;
    private long lastUse;

    public OnlineWorkingcopyDescriptorImpl() {
        super();
    }

    /**
     * The workspace must not be null; setWorkspace rejects null with an IllegalArgumentException.
     */
    public OnlineWorkingcopyDescriptorImpl(OnlineWorkingcopy workspace) {
        this.setWorkspace(workspace);
    }

    public String getCode() {
        return this.code;
    }

    public boolean isWorkspaceInitialized() {
        if( this.workspace == null || this.workspace.getExplorer()==null ) {
            return false;
        }
        return true;
    }
    
    @Override
    public OnlineWorkingcopy getWorkspace() {
        // A workspace without an explorer is treated as not open and is reopened here.
        if( this.workspace== null || this.workspace.getExplorer()==null ) {
            OnlineManager manager = OnlineLocator.getOnlineManager();
            JDBCServerExplorer theExplorer = this.getExplorer();
            OnlineWorkingcopy theWorkspace = manager.openWorkingcopy(theExplorer);
            // The references that getExplorer and openWorkingcopy gave this method.
            DisposeUtils.disposeQuietly(theExplorer);
            DisposeUtils.disposeQuietly(theWorkspace);
            // Opening is expected to have stored the very same object in this.workspace as a side
            // effect. Any other outcome throws.
            if( this.workspace != theWorkspace ) {
                throw new ConcurrentModificationException("The workspace has ben modified");
            }
        }
        // Refreshes the idle timer that dropExpiredCaches checks.
        this.lastUse = new Date().getTime();
        DisposeUtils.bind(this.workspace);
        return this.workspace;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public OnlineWorkingcopyDescriptor getValue() {
        return this;
    }

    /**
     * Reuses the cached explorer when there is one. Otherwise it opens one from the saved
     * parameters when there is no workspace, or takes the workspace's explorer. Open failures are
     * wrapped in a RuntimeException.
     */
    public JDBCServerExplorer getExplorer() {
        if( this.explorer != null ) {
        } else {
            if( this.workspace== null ) {
                try {
                    DataManager manager = DALLocator.getDataManager();
                    this.explorer = (JDBCServerExplorer) manager.openServerExplorer(
                            this.explorerParameters.getProviderName(),
                            this.explorerParameters
                    );
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            } else {
                this.explorer = this.workspace.getExplorer();
            }
        }
        // Binds on every call, so each caller receives its own reference to release.
        DisposeUtils.bind(this.explorer);
        return this.explorer;
    }

    @Override
    public JDBCServerExplorerParameters getExplorerParameters() {
        return this.explorerParameters;
    }

    /**
     * Only these three values are persisted. The workspace and explorer are rebuilt from
     * explorerParameters after loading.
     */
    public void saveToState(PersistentState state) throws PersistenceException {
        state.set("label", this.label);
        state.set("code", this.code);
        state.set("explorerParameters", this.explorerParameters);
    }

    public void loadFromState(PersistentState state) throws PersistenceException {
        this.code = state.getString("code");
        this.label = state.getString("label");
        this.explorerParameters = (JDBCServerExplorerParameters) state.get("explorerParameters");
    }

    public static void selfRegister() {
        PersistenceManager manager = ToolsLocator.getPersistenceManager();
        // Registers the persistence definition only once, and explorerParameters is declared
        // mandatory.
        if(manager.getDefinition("OnlineWorkingcopyDescriptor") == null) {
            DynStruct definition = manager.addDefinition(
                    OnlineWorkingcopyDescriptorImpl.class,
                    "OnlineWorkingcopyDescriptor", 
                    "OnlineWorkingcopyDescriptor persistent definition", 
                    null, 
                    null
            );
            definition.addDynFieldString("code");
            definition.addDynFieldString("label");
            definition.addDynFieldObject("explorerParameters").setClassOfValue(JDBCServerExplorerParameters.class).setMandatory(true);
        }
    }

    @Override
    public String toString() {
        return this.getLabel();
    }

    public void setWorkspace(OnlineWorkingcopy workspace) {
        if( workspace == null ) {
            throw new IllegalArgumentException("workspace can't be null.");
        }
        // Releases the references to the previous workspace and explorer before replacing them.
        // The explorer is reset to null so getExplorer fetches it from the new workspace.
        DisposeUtils.disposeQuietly(this.workspace);
        DisposeUtils.disposeQuietly(this.explorer);
        this.workspace = workspace;
        DisposeUtils.bind(this.workspace);
        this.explorerParameters = this.workspace.getExplorerParameters();
        this.explorer = null;
        this.label = this.workspace.getLabel();
        this.code = this.workspace.getCode();
        this.lastUse = new Date().getTime();
    }

    @Override
    protected void doDispose() throws BaseException {
        // The label is kept, while the code and parameters are cleared.
        DisposeUtils.disposeQuietly(this.workspace);
        DisposeUtils.disposeQuietly(this.explorer);
        this.explorerParameters = null;
        this.explorer = null;
        this.workspace = null;
        this.code = null;
    }
    
    public void dropExpiredCaches() {
        long now = new Date().getTime();
        // Si no se ha usado en los ultimos 60" se dropean las caches que tenga
        if( now > this.lastUse + 60*1000 ) {
            this.dropCaches();
        }
    }
    
    /**
     * Code, label and parameters stay, so getWorkspace and getExplorer can reopen both objects
     * later.
     */
    public void dropCaches() {
        DisposeUtils.disposeQuietly(this.workspace);
        DisposeUtils.disposeQuietly(this.explorer);
        this.workspace = null;
        this.explorer = null;
    }

}
