/*
 * Keeps a registry of online working copies keyed by their code, plus the settings, factories and
 * listeners the online library reads from its manager. Working copies are opened or initialized
 * from H2Spatial files or JDBC explorers, wrapped in descriptors by registerWorkingcopy, and found
 * again by URL, code or label. getWorkingcopy(FeatureStore) resolves a store to its working copy
 * and records the outcome in the store's properties, so later calls can take a faster path.
 * Descriptors whose DisposeUtils reference count has fallen to zero are pruned by
 * dropExpiredCaches, which runs after each open through an explorer and after each deregistration.
 * authenticate posts credentials to a site to obtain a token.
 */
package org.solvelin.online.lib.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.json.JsonObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataManager;
import org.solvelin.fmap.dal.DataServerExplorer;
import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.DatabaseWorkspaceManager;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.fmap.dal.store.h2.H2SpatialUtils;
import org.solvelin.fmap.dal.store.jdbc.JDBCNewStoreParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCStoreParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.json.Json;
import org.solvelin.online.lib.api.OnlineCodeGenerator;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.api.OnlineSite;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.lib.api.workingcopy.WorkingArea;
import org.solvelin.online.lib.impl.workspace.OnlineWorkingcopyDescriptorImpl;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.StoreProperties;
import org.solvelin.online.lib.impl.workspace.WorkingAreaImpl;
import org.solvelin.online.lib.impl.workspace.tables.EntitiesTable;
import org.solvelin.online.lib.impl.workspace.tables.RemoteChangesTable;
import org.solvelin.online.lib.impl.workspace.tables.VarsTable;
import org.solvelin.online.lib.impl.workspace.tables.WorkspaceChangesTable;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.task.SimpleTaskStatus;
import org.solvelin.tools.task.UserCancelTaskException;
import org.solvelin.tools.util.HasAFile;
import org.solvelin.tools.util.ListBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SolveLin Online manager implementation.
 */
public class OnlineManagerImpl implements OnlineManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineManagerImpl.class);

    
    /**
     * Table names that getWorkingcopy(FeatureStore) never treats as user entities: a JDBC store on
     * any of these tables is marked not online without consulting a working copy.
     */
    public static final List<String> INTERNAL_WORKSPACE_TABLES = ListBuilder.create(
            new Object[] {
                "ONLINE_ENTITIES",
                "ONLINE_CONFIG",
                "ONLINE_REMOTECHANGES",
                "ONLINE_WSCHANGES",
                "GVSIGD_RESOURCES",
                "GVSIGD_CONFIG",
                "GVSIGD_REPOSITORY"
            }
    );

    
    /**
     * Descriptors keyed by working-copy code. clean and restoreWorkingcopy replace the whole map
     * rather than clearing it. Every value must be an OnlineWorkingcopyDescriptorImpl, because
     * several methods cast to it.
     */
    private Map<String, OnlineWorkingcopyDescriptor> workspaces;
    /**
     * Plain int, starting at 0, returned unchanged by getRemoteEntityFeatureTypeEditorMode.
     */
    private int remoteEntityFeatureTypeEditorMode;
    /**
     * Starts at 5000 and is only read back through getMaxFeaturesPerTile.
     */
    private int maxFeaturesPerTile;
    private boolean continueWhenUploadFails;


    /**
     * Sets the defaults: 5000 features per tile, continue on upload failure, editor mode 0 and an
     * empty registry.
     */
    public OnlineManagerImpl() {
        this.maxFeaturesPerTile = 5000;
        this.continueWhenUploadFails =true;
        this.workspaces = new HashMap<>();
        this.remoteEntityFeatureTypeEditorMode = 0;
    }

    public String getErrorMessage(int errcode) {
        return OnlineUtils.getErrorMessage(errcode);
    }

    /**
     * Looks up first by exact code, then by a case-insensitive label match over all descriptors,
     * skipping null entries. HashMap order decides which descriptor wins if several labels match.
     * Each successful lookup calls DisposeUtils.bind on the descriptor before returning it. For
     * example, "ws1" with no code "ws1" still finds a descriptor labelled "WS1".
     */
    public OnlineWorkingcopyDescriptor getWorkingcopyDescriptor(String code) {
        OnlineWorkingcopyDescriptor descriptor = this.workspaces.get(code);
        if( descriptor!=null ) {
            DisposeUtils.bind(descriptor);
            return descriptor;
        }
        for (OnlineWorkingcopyDescriptor candidate : this.workspaces.values()) {
            if(candidate==null || !StringUtils.equalsIgnoreCase(candidate.getLabel(),code)) {
                continue;
            }
            DisposeUtils.bind(candidate);
            return candidate;
        }        
        return null;
    }
    
    /**
     * Disposes every registered descriptor and then swaps in a fresh map. A view obtained earlier
     * from getWorkingcopy() keeps showing the old entries.
     */
    public synchronized void clean() {
        for (OnlineWorkingcopyDescriptor workspace : this.workspaces.values()) {
            DisposeUtils.disposeQuietly(workspace);
        }
        this.workspaces = new HashMap<>();
    }

    /**
     * Always builds a new working copy with the given label. Unlike the one-argument overload, it
     * does not look for an existing descriptor with the same URL. Any failure is logged at debug
     * level and yields null.
     */
    public OnlineWorkingcopy openWorkingcopy(JDBCServerExplorer wsexplorer, String label) {
        if (wsexplorer == null) {
            return null;
        }
        JDBCServerExplorerParameters params = null;
        try {
            // Parameters are captured before construction so the debug message can show them. If
            // this call itself fails, the message prints "null".
            params = wsexplorer.getParameters();
            OnlineWorkingcopy workspace = new OnlineWorkspaceImpl(wsexplorer, getCodeGenerator(), label);
            this.registerWorkingcopy(workspace);
            dropExpiredCaches();
            return workspace;
        } catch (Exception ex) {
            LOGGER.debug(
                    "Can't get workspace from " + Objects.toString(params) + ".",
                    ex
            );
        }
        return null;
    }

    /**
     * An existing descriptor keeps its identity and only has its workspace replaced, so bindings
     * already held on that descriptor stay valid.
     */
    public void registerWorkingcopy(OnlineWorkingcopy workspace) {
        OnlineWorkingcopyDescriptor descriptor = this.workspaces.get(workspace.getCode());
        if (descriptor == null) {
            descriptor = new OnlineWorkingcopyDescriptorImpl(workspace);
            this.workspaces.put(workspace.getCode(), descriptor);
        } else {
            ((OnlineWorkingcopyDescriptorImpl) descriptor).setWorkspace(workspace);
        }
    }

    /**
     * Finds every descriptor whose explorer parameters name a file that Files.isSameFile reports
     * as the same as dbfile, so different spellings of one path still match. Parameters that do
     * not implement HasAFile are skipped.
     */
    public void deregisterWorkingcopy(File dbfile){
        Path dbpath = dbfile.toPath();
        List<String> wscodes = new ArrayList<>();
        Iterator<OnlineWorkingcopyDescriptor> iterator = this.workspaces.values().iterator();
        while (iterator.hasNext()) {
            OnlineWorkingcopyDescriptorImpl descriptor = (OnlineWorkingcopyDescriptorImpl) iterator.next();
            JDBCServerExplorerParameters explorerParams = descriptor.getExplorerParameters();
            if (explorerParams instanceof HasAFile) {
                Path p = ((HasAFile) explorerParams).getFile().toPath();
                try {
                    // isSameFile can throw for a file that cannot be resolved. That descriptor is
                    // logged and left registered while the scan continues.
                    if( Files.isSameFile(dbpath, p) ){
                        wscodes.add(descriptor.getCode());
                    }
                } catch (IOException ex) {
                    LOGGER.debug("Can't deregister workspace '" + dbfile.getAbsolutePath() + "'.",ex);
                }
            }
        }
        // Codes are collected first and removed afterwards, because deregistering mutates the map
        // that the iterator above walks.
        for (String wscode : wscodes) {
            deregisterWorkingcopy(wscode);
        }
    }

    public void deregisterWorkingcopy(OnlineWorkingcopy workspace) {
        this.deregisterWorkingcopy(workspace.getCode());
    }
    
    /**
     * Disposes the descriptor before removing its entry, then prunes any other descriptors whose
     * reference count has reached zero.
     */
    public void deregisterWorkingcopy(String workspaceCode) {
        DisposeUtils.disposeQuietly(this.workspaces.get(workspaceCode));
        this.workspaces.remove(workspaceCode);
        dropExpiredCaches();
    }


    /**
     * Removes descriptors with no remaining DisposeUtils references through the iterator, which is
     * safe during iteration. Live descriptors are asked to drop their own expired caches.
     */
    private void dropExpiredCaches() {
        Iterator<OnlineWorkingcopyDescriptor> iterator = this.workspaces.values().iterator();
        while (iterator.hasNext()) {
            OnlineWorkingcopyDescriptorImpl value = (OnlineWorkingcopyDescriptorImpl) iterator.next();
            if( DisposeUtils.getReferences(value)<=0 ) {
                iterator.remove();
            } else {
                value.dropExpiredCaches();
            }
        }       
    }
    
    @Override
    public OnlineWorkingcopy getWorkingcopy(FeatureStore store) {
        // Resolution runs in stages: the online mode cached on the store, then registered
        // descriptors matched by JDBC URL, then probing the store's own explorer. Each stage that
        // decides the store is not online records that, so the next call returns from the switch
        // at once.
        if( this.workspaces == null ) {
            return null;
        }
        try {
            // Only MODE_ONLINE and MODE_NOT_ONLINE are handled. Any other mode, or MODE_ONLINE
            // whose code has no loaded workspace, falls through to detection below.
            switch (StoreProperties.getOnlineMode(store)) {
                case StoreProperties.MODE_ONLINE:
                    String workspace_code = StoreProperties.getWorkspaceCode(store);
                    OnlineWorkingcopyDescriptor workspaceDescriptor = this.workspaces.get(workspace_code);
                    if (workspaceDescriptor != null) {
                        OnlineWorkspaceImpl workspace = (OnlineWorkspaceImpl) workspaceDescriptor.getWorkspace();
                        if (workspace != null) {
                            // A store the workspace flags to ignore changes is returned without
                            // checking that its entity exists.
                            if( workspace.isInStoreIgnoreChanges(store)) {
                                return workspace;
                            }
                            String entity_name = StoreProperties.getEntityName(store);
                            EntitiesTable.EntityRow entity = workspace.getWorkspaceEntityByName(entity_name);
                            // The store claims to be online but its entity is unknown to the
                            // workspace. The store is downgraded to not online, and the workspace
                            // is passed to DisposeUtils.dispose before returning null.
                            if (entity == null) {
                                StoreProperties.setNotOnlineMode(store);
                                DisposeUtils.dispose(workspace);
                                return (null);
                            }
                            if( workspace.isCorrupt(entity, store, 0) ) {
                                // The workspace is returned even when corrupt.
                                return workspace;
                            }
                            return workspace;
                        }
                    }
                    break;
                case StoreProperties.MODE_NOT_ONLINE:
                    return null;
            }            
            // Detection only applies to JDBC stores. Anything else is recorded as not online.
            DataStoreParameters params = store.getParameters();
            if (!(params instanceof JDBCStoreParameters)) {
                StoreProperties.setNotOnlineMode(store);
                return (null);
            }
            String entity_name = ((JDBCStoreParameters) params).getTable();
            if( INTERNAL_WORKSPACE_TABLES.contains(entity_name) ) {
                StoreProperties.setNotOnlineMode(store);
                return (null);
            }
            // A registered working copy matches when its explorer URL equals the store URL
            // exactly, as compared by StringUtils.equals. The values are copied to a list so the
            // loop does not walk the live map.
            String storeUrl = ((JDBCStoreParameters) params).getUrl();
            List<OnlineWorkingcopyDescriptor> descriptors = new ArrayList<>(this.workspaces.values());
            for (OnlineWorkingcopyDescriptor value : descriptors) {
                if( value == null ) {
                    continue;
                }
                JDBCServerExplorerParameters explorerParams = value.getExplorerParameters();
                if( explorerParams==null || !StringUtils.equals(storeUrl,explorerParams.getUrl()) ) {
                    continue;
                }
                OnlineWorkspaceImpl workspace = (OnlineWorkspaceImpl) value.getWorkspace();
                if( workspace == null) {
                    continue;
                }
                EntitiesTable.EntityRow entity = workspace.getWorkspaceEntityByName(entity_name);
                if (entity == null) {
                    StoreProperties.setNotOnlineMode(store);
                    DisposeUtils.dispose(workspace);
                    return (null);
                }
                // Records the workspace and entity on the store, so the next call takes the
                // MODE_ONLINE branch above.
                StoreProperties.set(store, workspace, entity_name);

                if( workspace.isCorrupt(entity, store, 0) ) {
                    // The workspace is returned even when corrupt.
                    return workspace;
                }
                return workspace;
            }
            
            JDBCServerExplorer explorer = null;
            OnlineWorkspaceImpl workspace;
            try {
                explorer = (JDBCServerExplorer) store.getExplorer();
                // A database counts as a working copy only when its ONLINE_CONFIG table exists
                // (see isWorkingcopy). Other databases are marked not online.
                if( !this.isWorkingcopy(explorer.getParameters()) ) {
                    StoreProperties.setNotOnlineMode(store);
                    return (null);
                }
                // Any failure opening the explorer or the working copy is swallowed here and
                // handled as no workspace just below. The explorer is disposed on every path.
                workspace = (OnlineWorkspaceImpl) this.openWorkingcopy(explorer);
            } catch (Exception ex) {
                workspace = null;
            } finally {
                DisposeUtils.disposeQuietly(explorer);
            }            
            if (workspace == null) {
                StoreProperties.setNotOnlineMode(store);
                return (null);
            }
            // openWorkingcopy has already registered this workspace, so this call finds the
            // descriptor by code and only resets its workspace.
            this.registerWorkingcopy(workspace);
            EntitiesTable.EntityRow entity = workspace.getWorkspaceEntityByName(entity_name);
            if (entity == null) {
                StoreProperties.setNotOnlineMode(store);
                return (null);
            }
            StoreProperties.set(store, workspace, entity_name);
            return workspace;
        } catch (Exception ex) {
            LOGGER.warn("Can't get '" + store.getName() + "'store's workspace ", ex);
            StoreProperties.setUnknownOnlineMode(store);
            throw new RuntimeException("Can't get '" + store.getName() + "'store's workspace ", ex);
        }
    }

    /**
     * Read-only view backed by the current map. It reflects later registrations until clean or
     * restoreWorkingcopy replaces the map.
     */
    public Map<String, OnlineWorkingcopyDescriptor> getWorkingcopy() {
        return Collections.unmodifiableMap(this.workspaces);
    }

    /**
     * Copies the given entries into a new map, so later changes to the argument do not reach the
     * registry. A null argument leaves the registry empty.
     */
    public synchronized void restoreWorkingcopy(Map<String, OnlineWorkingcopyDescriptor> descriptors) {
        this.workspaces = new HashMap<>();
        if( descriptors != null ) {
            this.workspaces.putAll(descriptors);
        }
    }

    /**
     * Opens an explorer for the parameters and reports whether ONLINE_CONFIG can be resolved and
     * exists. Any exception counts as false, and the explorer is always disposed.
     */
    public boolean isWorkingcopy(JDBCServerExplorerParameters params) {
        DataServerExplorer explorer = null;
        try {
            DataManager dataManager = DALLocator.getDataManager();
        
            explorer = dataManager.openServerExplorer(params.getProviderName(), params);

            DataStoreParameters configParams = explorer.get("ONLINE_CONFIG");
            if( configParams==null ) {
                return false;
            }
            return explorer.exists(configParams);
        } catch(Exception ex) {
            return false;
        } finally {
            DisposeUtils.disposeQuietly(explorer);
        }
    }

    /**
     * Wraps the file in H2Spatial explorer parameters. A failure to create or cast the parameters
     * also yields false.
     */
    public boolean isWorkingcopy(File dbfile) {
        try {
            DataManager dataManager = DALLocator.getDataManager();
            JDBCServerExplorerParameters params = (JDBCServerExplorerParameters) dataManager.createServerExplorerParameters(
                "H2Spatial"
            );
            ((HasAFile) params).setFile(dbfile);
            return isWorkingcopy(params);
        } catch( Exception ex ) {
            return false;
        }
    }

    /**
     * Returns 1 for a null file and 4 if anything fails while preparing the explorer or in the
     * nested call. Otherwise it returns whatever the explorer overload returns.
     */
    public int initWorkingcopy(File wsfile, OnlineProject project, String label, SimpleTaskStatus status) {
        int err = 0;
        if (wsfile == null) {
            return 1;
        }
        // Without a caller status, a default one is created with autoremove and added. With one,
        // it is pushed. Both paths pop it in finally, and the nested call pushes and pops it
        // again.
        if (status == null) {
            status = ToolsLocator.getTaskStatusManager().createDefaultSimpleTaskStatus("Online init_workingcopy");
            status.setAutoremove(true);
            status.add();
        } else {
            status.push();
        }
        DataManager dataManager = DALLocator.getDataManager();
        JDBCServerExplorer explorer = null;
        try {
            // The H2 file-name extension is stripped before use, so the default label below is the
            // base name and the explorer sees the name without the extension.
            wsfile = new File(
                H2SpatialUtils.removeH2FileNameExtension(wsfile.getAbsolutePath())
            );
            if( StringUtils.isBlank(label)) {
                label = wsfile.getName();
            }
            err = 4;
            JDBCServerExplorerParameters explorerParams = (JDBCServerExplorerParameters) dataManager.createServerExplorerParameters(
                "H2Spatial"
            );
            ((HasAFile) explorerParams).setFile(wsfile);
            explorer = (JDBCServerExplorer) dataManager.openServerExplorer(
                explorerParams.getProviderName(), 
                explorerParams 
            );
            return initWorkingcopy(explorer,project,label,status);
        } catch (Exception ex) {
            status.abort();
            LOGGER.warn("Can't init workspace in '" + wsfile.getAbsolutePath() + "'.", ex);
            status.message(ex.getMessage());
        } finally {
            status.pop();
            DisposeUtils.disposeQuietly(explorer);
        }
        return err;        
    }

    /**
     * Returns 2 for a null explorer, 6 for a blank label and 0 on success. After a failure in the
     * table loop it returns 100 plus the already-incremented step, for example 102 when the first
     * table fails and 105 when the fourth does.
     */
    public int initWorkingcopy(JDBCServerExplorer wsexplorer, OnlineProject project, String label, SimpleTaskStatus status) {
        int err = 0;
        if (wsexplorer == null) {
            return 2;
        }
        if (StringUtils.isBlank(label)) {
            return 6;
        }
        if (status == null) {
            status = ToolsLocator.getTaskStatusManager().createDefaultSimpleTaskStatus("Online init_workingcopy");
            status.setAutoremove(true);
            status.add();
        } else {
            status.push();
        }        
        // The parameters' JSON is logged on one line, with the value of any "password" field
        // replaced by ****.
        LOGGER.info("Initializing workspace " + Objects.toString(wsexplorer.getParameters().toJson()).replace('\n', ' ').replaceAll("\"password\":\"[^\"]*\"", "\"password\":\"****\""));
        DataManager dataManager = DALLocator.getDataManager();
        OnlineWorkspaceImpl workspace = null;
        try {
            status.setTitle("Online init_workingcopy");
            
            // Create system tables.
            DatabaseWorkspaceManager databaseWorkspaceManager = dataManager.createDatabaseWorkspaceManager(
                wsexplorer.getParameters()
            );
            // The three database-workspace tables are created only when missing, so rerunning on
            // an existing database keeps them. The StoresRepository.id variable is written only
            // when table 1 is newly created.
            if( !databaseWorkspaceManager.existsTable(2) ) {
                databaseWorkspaceManager.createTable(2);
            }
            if( !databaseWorkspaceManager.existsTable(0) ) {
                databaseWorkspaceManager.createTable(0);
            }
            if( !databaseWorkspaceManager.existsTable(1) ) {
                databaseWorkspaceManager.createTable(1);
                databaseWorkspaceManager.set("StoresRepository.id","Online");
            }
            
            databaseWorkspaceManager.connect();
            
            FeatureType[] tables = new FeatureType[]{
                VarsTable.featureType(),
                EntitiesTable.featureType(),
                WorkspaceChangesTable.featureType(),
                RemoteChangesTable.featureType()
            };

            // The progress range is 0 to 4, and each table sets the current value to 1 through 4
            // before being created.
            status.setRangeOfValues(0, tables.length);
            int step = 1;
            for (FeatureType table : tables) {
                status.message(table.getLabel());
                status.setCurValue(step++);
                err = 100 + step;
                // Each table is added through the explorer using its editable feature type, named
                // by the table's "ID" tag, and then recorded in the stores repository under that
                // name with the explorer's open parameters.
                JDBCNewStoreParameters table_params = wsexplorer.getAddParameters();
                table_params.setDefaultFeatureType(table.getEditable());
                String tableName = table.getTags().getString("ID");
                table_params.setTable(tableName);
                wsexplorer.add(
                    wsexplorer.getProviderName(), 
                    table_params, 
                    false
                );
                JDBCStoreParameters openParams = wsexplorer.get(tableName);
                databaseWorkspaceManager.writeStoresRepositoryEntry(
                    tableName,
                    openParams
                );
            }
            status.setTitle("vcsgis retrieving entities");
            // The working copy is built only after every table exists, then initialized and
            // registered. The local reference is released through DisposeUtils in finally on every
            // path.
            workspace = new OnlineWorkspaceImpl(wsexplorer, getCodeGenerator(), project, label);
            workspace.initialize();
            LOGGER.info("Workspace initialized "+ workspace.getCode());
            this.registerWorkingcopy(workspace);
            status.terminate();
            return 0;
        } catch(UserCancelTaskException ex ) {
            status.cancel();
            LOGGER.warn("Cancelled by user ("+getMessageLabel(wsexplorer)+").", ex);
            status.message("Cancelled by user.");
            throw ex;
        } catch (Exception ex) {
            status.abort();
            LOGGER.warn("Can't init workspace in '" + getMessageLabel(wsexplorer) + "'.", ex);
            status.message(ex.getMessage());
        } finally {
            status.pop();
            DisposeUtils.disposeQuietly(workspace);
        }
        return err;
    }

    /**
     * Only the URL is used in log messages, not the full parameters.
     */
    private String getMessageLabel(JDBCServerExplorer explorer) {
        return explorer.getParameters().getUrl();
    }
    
    /**
     * Builds H2Spatial parameters for the file and delegates to the explorer overload. Any
     * exception yields null, and the explorer is disposed in finally even after success.
     */
    public OnlineWorkingcopy openWorkingcopy(File wsfile) {
        if (wsfile == null) {
            return null;
        }
        JDBCServerExplorer explorer = null;
        try {
            DataManager dataManager = DALLocator.getDataManager();
            JDBCServerExplorerParameters explorerParams = (JDBCServerExplorerParameters) dataManager.createServerExplorerParameters(
                "H2Spatial"
            );
            ((HasAFile) explorerParams).setFile(wsfile);
            explorer = (JDBCServerExplorer) dataManager.openServerExplorer(
                explorerParams.getProviderName(), 
                explorerParams 
            );
            return this.openWorkingcopy(explorer);
        } catch (Exception ex) {
            return null;
        } finally {
            DisposeUtils.disposeQuietly(explorer);
        }
    }
    
    @Override
    public OnlineWorkingcopy openWorkingcopy(JDBCServerExplorer wsexplorer) {
        if (wsexplorer == null) {
            return null;
        }
        JDBCServerExplorerParameters params = null;
        try {
            params = wsexplorer.getParameters();
            String url = params.getUrl();
            // While scanning, unreferenced descriptors are removed in place. Only descriptors
            // whose workspace is already initialized are compared by URL, and the first exact
            // match is returned without creating anything.
            Iterator<OnlineWorkingcopyDescriptor> iterator = this.workspaces.values().iterator();
            while (iterator.hasNext()) {
                OnlineWorkingcopyDescriptorImpl value = (OnlineWorkingcopyDescriptorImpl) iterator.next();
                if( DisposeUtils.getReferences(value)<=0 ) {
                    iterator.remove();
                    continue;
                }
                if( value.isWorkspaceInitialized() ) {
                    if( StringUtils.equals(url,value.getExplorerParameters().getUrl()) ) {
                        OnlineWorkingcopy workspace = value.getWorkspace();
                        dropExpiredCaches();
                        return workspace;
                    }
                }
            }
            // No initialized descriptor has this URL, so a new working copy with a null label is
            // created and registered.
            OnlineWorkingcopy workspace = new OnlineWorkspaceImpl(wsexplorer, getCodeGenerator(), null);
            this.registerWorkingcopy(workspace);
            dropExpiredCaches();
            return workspace;
        } catch (Exception ex) {
            LOGGER.debug(
                    "Can't get workspace from " + Objects.toString(params) + ".",
                    ex
            );
        }
        return null;
    }

    
    /**
     * Same file handling as openWorkingcopy(File), but delegates to the labelled overload, which
     * always creates a new working copy.
     */
    public OnlineWorkingcopy openWorkingcopy(File wsfile, String label) {
        if (wsfile == null) {
            return null;
        }
        JDBCServerExplorer explorer = null;
        try {
            DataManager dataManager = DALLocator.getDataManager();
            JDBCServerExplorerParameters explorerParams = (JDBCServerExplorerParameters) dataManager.createServerExplorerParameters(
                "H2Spatial"
            );
            ((HasAFile) explorerParams).setFile(wsfile);
            explorer = (JDBCServerExplorer) dataManager.openServerExplorer(
                explorerParams.getProviderName(), 
                explorerParams 
            );
            return this.openWorkingcopy(explorer, label);
        } catch (Exception ex) {
            return null;
        } finally {
            DisposeUtils.disposeQuietly(explorer);
        }
    }

    /**
     * A null URL returns an unconnected site. An IOException from connect propagates to the
     * caller.
     */
    public OnlineSite connectSite(URL siteurl) throws IOException {
        OnlineSiteImpl site = new OnlineSiteImpl();
        if( siteurl!=null ) {
            site.connect(siteurl);
        }
        return site;
    }

    public String authenticate(String urlbase, String userId, String password) {
        try {
            MutableInt statusCode = new MutableInt();
            MutableObject<String> token = new MutableObject<>();
            if( !StringUtils.endsWith(urlbase, "/")) {
                urlbase = urlbase + "/";
            }
            URI uri = new URI(urlbase +"auth/api-token-auth/");
            int numretries = 3;
            // Makes up to three form-encoded POST attempts with a fresh client each time, stopping
            // at the first HTTP 200.
            for (int retries = 0; retries < numretries; retries++) {
                HttpPost request = new HttpPost(uri);
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("username", userId));
                params.add(new BasicNameValuePair("password", password));
                UrlEncodedFormEntity formdata = new UrlEncodedFormEntity(params);
                request.setEntity(formdata);
                request.setHeader("Content-type", "application/x-www-form-urlencoded");
                
                CloseableHttpClient httpClient = HttpClientBuilder.create().build();
                // Records the status code and reads the "token" string from the JSON body. It
                // stores null when the body has no token field.
                ResponseHandler responseHandler = new ResponseHandler() {

                    @Override
                    public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                        statusCode.setValue(response.getStatusLine().getStatusCode());
                        InputStream content = response.getEntity().getContent();
                        JsonObject resp = Json.createObject(content);
                        token.setValue(resp.getString("token", null));
                        return null;
                    }
                };
                // try-with-resources closes each client after its single request.
                try (httpClient) {
                    httpClient.execute(request, responseHandler);
                }
                if (statusCode.getValue() == 200) {
                    break;
                }
            }
            // Returns null after all three attempts fail to get 200. On success the token is
            // returned with the "JWT " prefix. Other exceptions are logged and wrapped unchecked.
            if (statusCode.getValue() != 200) {
                LOGGER.warn("Toomany retries for authenticate (HTTP status "+statusCode.toString()+")");
                return null;
            }
            return "JWT " + token.getValue();
        } catch (Exception ex) {
            LOGGER.warn("",ex);
            throw new RuntimeException("Can't get authorization from '" + urlbase + "' for user '" + userId + "'.", ex);
        }
    }

    /**
     * Factories by name: a later one under a name replaces the earlier one.
     */
    private final Map<String, OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory> userIdentificationRequesters = new LinkedHashMap<>();

    @Override
    public void addUserIdentificationRequester(OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory factory) {
        // In a LinkedHashMap, replacing an existing name keeps that name's original position in
        // iteration order.
        this.userIdentificationRequesters.put(factory.getName(), factory);
    }

    /**
     * The factory a site uses: the one named "solveLin Online" when registered, else another
     * registered one, else null.
     */
    public OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory getUserIdentificationRequesterFactory() {
        // The fallback is the first factory in insertion order.
        OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory factory = this.userIdentificationRequesters.get("solveLin Online");
        if( factory == null && !this.userIdentificationRequesters.isEmpty() ) {
            factory = this.userIdentificationRequesters.values().iterator().next();
        }
        return factory;
    }

    @Override
    public WorkingArea createWorkingArea(String label, double xmin, double ymin, double xmax, double ymax) {
        // Bounds are packed in the order xmin, ymin, xmax, ymax.
        return new WorkingAreaImpl(label, new double[] {xmin, ymin, xmax, ymax});
    }
    
    /**
     * Returns a new generator on every call, so each working copy gets its own.
     */
    private OnlineCodeGenerator getCodeGenerator() {
        return new RandomCodeGenerator();
    }



    public void setRemoteEntityFeatureTypeEditorMode(int value) {
        this.remoteEntityFeatureTypeEditorMode = value;
    }

    @Override
    public int getRemoteEntityFeatureTypeEditorMode() {
        return this.remoteEntityFeatureTypeEditorMode;
    }

    /**
     * Exact code lookup only, with no label fallback and no binding, unlike
     * getWorkingcopyDescriptor. It may return null when the descriptor holds no workspace.
     */
    public OnlineWorkingcopy getWorkingcopy(String code) {
        OnlineWorkingcopyDescriptor wcd = this.workspaces.get(code);
        if( wcd == null ) {
            return null;
        }
        return wcd.getWorkspace();
    }

    
    /**
     * Listeners keyed by name: registering a second listener under the same name replaces the
     * first.
     */
    private final Map<String, FeatureTypeCreationListener> featureTypeCreationListeners = new HashMap<>();
    
    public void registerFeatureTypeCreationListener(FeatureTypeCreationListener listener) {
        this.featureTypeCreationListeners.put(listener.getName(), listener);
    }
    
    @Override
    public EditableFeatureType configureFeatureType(OnlineLayer layer, EditableFeatureType ftype) {
        // Each listener receives the previous listener's result, in HashMap order. With no
        // listeners, the input type is returned unchanged.
        for (OnlineManager.FeatureTypeCreationListener listener : this.featureTypeCreationListeners.values()) {
            ftype = listener.configure(layer, ftype);
        }
        return ftype;
    }

    
    @Override
    public int getMaxFeaturesPerTile() {
        return this.maxFeaturesPerTile;
    }
    
    public void setMaxFeaturesPerTile(int maxFeaturesPerTile) {
        this.maxFeaturesPerTile = maxFeaturesPerTile;
    }
    
    @Override
    public boolean getContinueWhenUploadFails() {
        return this.continueWhenUploadFails;
    }

    /**
     * Defaults to true in the constructor.
     */
    public void setContinueWhenUploadFails(boolean continueWhenUploadFails) {
        this.continueWhenUploadFails = continueWhenUploadFails;
    }
}
