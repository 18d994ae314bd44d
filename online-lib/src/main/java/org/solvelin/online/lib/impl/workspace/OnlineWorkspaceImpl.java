/*
 * Keeps a project's working copy in a JDBC database and moves features between it and the site
 * through OnlineSiteImpl. The entities table ties each local table to its layer and to the last
 * site revision seen. Local edits are recorded by addChange and the methods around it. Download,
 * revert and the remote-change updates write through stores marked to be ignored, so nothing they
 * write is recorded. upload sends the selected local changes, fetchRemoteChanges stores the site's
 * newer changes and updateRemoteChanges applies them. Each operation returns 0 or an ERR_ code and
 * reports on a task status, which it creates when given null.
 */
package org.solvelin.online.lib.impl.workspace;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.fmap.dal.store.jdbc.JDBCNewStoreParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.online.lib.api.OnlineCodeGenerator;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.api.workingcopy.OnlineChange;
import org.solvelin.online.lib.api.workingcopy.OnlineEntity;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.WorkingArea;
import org.solvelin.online.lib.impl.OnlineLayerImpl;
import org.solvelin.online.lib.impl.OnlineSiteImpl;
import org.solvelin.online.lib.impl.workspace.tables.ChangesTable;
import org.solvelin.online.lib.impl.workspace.tables.EntitiesTable;
import org.solvelin.online.lib.impl.workspace.tables.RemoteChangesTable;
import org.solvelin.online.lib.impl.workspace.tables.VarsTable;
import org.solvelin.online.lib.impl.workspace.tables.WorkspaceChangesTable;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.dispose.impl.AbstractDisposable;
import org.solvelin.tools.task.SimpleTaskStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A working copy in a database: its variables, the entities of its project, their local tables
 * and the local changes to them.
 */
public class OnlineWorkspaceImpl extends AbstractDisposable implements OnlineWorkingcopy {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineWorkspaceImpl.class);

    /**
     * Codes returned by the working copy's operations; OnlineUtils.getErrorMessage gives their
     * texts.
     */
    public static final int ERR_ENTITY_NOT_EXISTS = 20;
    public static final int ERR_CANT_DOWNLOAD = 21;
    public static final int ERR_CANT_UPLOAD = 22;
    public static final int ERR_CANT_REVERT = 23;
    public static final int ERR_CANT_FETCH = 24;
    public static final int ERR_CANT_UPDATE = 25;

    /**
     * Names of the variables kept in VarsTable: initialize writes all four, the opening
     * constructor reads the code and label, and getSite reads the site URL.
     */
    private static final String VAR_CODE = "WORKSPACE_CODE";
    private static final String VAR_LABEL = "WORKSPACE_LABEL";
    private static final String VAR_SITE = "SITE_URL";
    private static final String VAR_PROJECT = "PROJECT_ID";

    /**
     * Set on a store whose changes must not be recorded, such as the one a download fills.
     */
    private static final String STORE_PROPERTY_IGNORE_CHANGES = "ONLINE_IGNORE_CHANGES";

    /**
     * Every table of the working copy is reached through this explorer, which is held until
     * dispose.
     */
    private final JDBCServerExplorer explorer;
    /**
     * Makes the working copy's code and, through createUniqueCode, new feature codes.
     */
    private final OnlineCodeGenerator codeGenerator;
    /**
     * Null for a working copy opened again, which makes getSite rebuild the site from the stored
     * URL.
     */
    private final OnlineProject project;
    private String code;
    private String label;
    /**
     * Made lazily by getSite.
     */
    private OnlineSiteImpl site;

    /**
     * Opens an initialized working copy; a blank label takes the stored one.
     */
    public OnlineWorkspaceImpl(JDBCServerExplorer explorer, OnlineCodeGenerator codeGenerator, String label) {
        // The chained constructor generates a fresh code, which the stored one then replaces.
        this(explorer, codeGenerator, null, label);
        this.code = VarsTable.get(this, VAR_CODE);
        if (this.code == null) {
            // Disposing releases the explorer that the chained constructor bound, before the
            // failure is thrown.
            DisposeUtils.dispose(this);
            throw new IllegalStateException("'" + explorer.getParameters().getUrl() + "' is not an initialized working copy.");
        }
        // A label given here wins over the stored one and is not written back.
        if (StringUtils.isBlank(label)) {
            this.label = VarsTable.get(this, VAR_LABEL);
        }
    }

    /**
     * A new working copy of a project, written by {@link #initialize()}.
     */
    public OnlineWorkspaceImpl(JDBCServerExplorer explorer, OnlineCodeGenerator codeGenerator, OnlineProject project, String label) {
        this.explorer = explorer;
        // Paired with the disposeQuietly in doDispose.
        DisposeUtils.bind(explorer);
        this.codeGenerator = codeGenerator;
        this.project = project;
        this.label = label;
        this.code = codeGenerator.generateCode();
    }

    /**
     * Writes the code, label and site of a new working copy and one entity per project layer.
     */
    public void initialize() throws Exception {
        VarsTable.set(this, VAR_CODE, this.code);
        VarsTable.set(this, VAR_LABEL, this.label);
        // The site URL is stored as text so that a working copy opened without its project can
        // reconnect.
        VarsTable.set(this, VAR_SITE, this.project.getSite().getURL().toString());
        VarsTable.set(this, VAR_PROJECT, String.valueOf(this.project.getId()));
        for (OnlineLayer layer : this.project.getLayers()) {
            // The cast needs the project's layers to be OnlineLayerImpl, as OnlineProjectImpl
            // makes them.
            EntitiesTable.insert(this, (OnlineLayerImpl) layer);
        }
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public JDBCServerExplorer getExplorer() {
        return this.explorer;
    }

    @Override
    public JDBCServerExplorerParameters getExplorerParameters() {
        return this.explorer.getParameters();
    }

    /**
     * The site of the project; a working copy opened again gets it from its variables.
     */
    public OnlineSiteImpl getSite() {
        // Made once, and later calls reuse it.
        if (this.site == null) {
            try {
                if (this.project != null) {
                    this.site = (OnlineSiteImpl) this.project.getSite();
                } else {
                    this.site = new OnlineSiteImpl();
                    // The stored URL goes through connect, which adds a trailing slash when it is
                    // missing.
                    this.site.connect(new URL(VarsTable.get(this, VAR_SITE)));
                }
            } catch (Exception ex) {
                // Any failure, such as a missing or malformed stored URL, becomes unchecked and
                // names the working copy.
                throw new RuntimeException("Can't get the site of working copy '" + this.label + "'.", ex);
            }
        }
        return this.site;
    }

    public FeatureStore openStore(String tableName) throws Exception {
        // Opens the table through the working copy's explorer; the caller must dispose the store.
        return DALLocator.getDataManager().openStore(this.explorer.getProviderName(), this.explorer.get(tableName));
    }

    /**
     * Reads the features that match a filter with ? parameters and disposes the store in every
     * case; a failure becomes a RuntimeException that names the table.
     */
    public List<Feature> getFeatures(String tableName, String filter, Object... values) {
        FeatureStore store = null;
        try {
            store = this.openStore(tableName);
            return store.getFeatures(filter, values);
        } catch (Exception ex) {
            throw new RuntimeException("Can't read '" + tableName + "'.", ex);
        } finally {
            DisposeUtils.disposeQuietly(store);
        }
    }

    /**
     * The features of an entity's table with that code.
     */
    public List<Feature> getFeatures(EntitiesTable.EntityRow entity, String code) {
        // The code field name is quoted, giving for example "CODE"=? with the code as its
        // parameter.
        return this.getFeatures(entity.getEntityName(), "\"" + entity.getLayer().getFeatureCodeFieldName() + "\"=?", code);
    }

    /**
     * Makes the changes to a table in pass-through editing, recording no local change.
     */
    public void edit(String tableName, Consumer<FeatureStore> changes) {
        FeatureStore store = null;
        try {
            store = this.openStore(tableName);
            // Marked before editing starts, so addChange skips every change made through this
            // store.
            store.setProperty(STORE_PROPERTY_IGNORE_CHANGES, true);
            store.edit(FeatureStore.MODE_PASS_THROUGH);
            changes.accept(store);
            // Changes are finished only when the consumer returns; an exception from it skips
            // finishEditing and is rethrown unchecked.
            store.finishEditing();
        } catch (Exception ex) {
            throw new RuntimeException("Can't write in '" + tableName + "'.", ex);
        } finally {
            DisposeUtils.disposeQuietly(store);
        }
    }

    public EntitiesTable.EntityRow getWorkspaceEntityByName(String entityName) {
        return EntitiesTable.getByName(this, entityName);
    }

    public boolean isInStoreIgnoreChanges(FeatureStore store) {
        // True only for Boolean TRUE; a missing property counts as false.
        return Boolean.TRUE.equals(store.getProperty(STORE_PROPERTY_IGNORE_CHANGES));
    }

    /**
     * A store of an entity is corrupt when its table lacks the layer's code field.
     */
    public boolean isCorrupt(EntitiesTable.EntityRow entity, FeatureStore store, int mode) {
        FeatureType ftype = store.getDefaultFeatureTypeQuietly();
        // A store with no default type also counts as corrupt.
        return ftype == null || ftype.get(entity.getLayer().getFeatureCodeFieldName()) == null;
    }

    /**
     * A new code for a feature of an entity: text, or a number for a numeric code field.
     */
    public Object createUniqueCode(String entityName, int type) {
        String newCode = this.codeGenerator.generateCode();
        if (type == DataTypes.STRING) {
            return newCode;
        }
        // For other types the first 15 characters are read as hexadecimal, so the code must start
        // with 15 hex digits, as RandomCodeGenerator's codes do. Fifteen digits make at most 2^60
        // - 1, so the number is never negative and fits a long.
        return Long.parseLong(newCode.substring(0, 15), 16);
    }

    public boolean isAResourceTable(String tableName) {
        // Compares ignoring case, so any casing of that name matches.
        return StringUtils.equalsIgnoreCase(tableName, "GVSIGD_RESOURCES");
    }

    /**
     * Records a change (2 insert, 1 update, 0 delete) to a feature of an entity's store.
     */
    public void addChange(Object editingSession, int operation, FeatureStore store, Feature feature) {
        // Download, revert and the remote-change updates edit through stores marked to be ignored,
        // so their writes never become local changes.
        if (this.isInStoreIgnoreChanges(store)) {
            return;
        }
        EntitiesTable.EntityRow entity = this.getWorkspaceEntityByName(store.getName());
        // Stores of tables that are not entities of this working copy are not tracked.
        if (entity == null) {
            return;
        }
        // The feature code is recorded as text, whatever the code field's type.
        WorkspaceChangesTable.add(
            this,
            editingSession,
            entity.getEntityCode(),
            feature.getString(entity.getLayer().getFeatureCodeFieldName()),
            operation
        );
    }

    /**
     * Records the deletion of every feature that the expression selects, before it is deleted.
     */
    public void addDeleteChanges(Object editingSession, FeatureStore store, String expression) {
        // Runs the query on the store as it still is, so each feature matched is recorded as
        // operation 0.
        for (Feature feature : store.getFeatures(expression)) {
            this.addChange(editingSession, 0, store, feature);
        }
    }

    /**
     * Records the changes of a finished edit. Returns 0, or 1 when they could not be recorded.
     */
    public int addChanges(FeatureStore store, Object editingSession, List<Feature> inserted, List<Feature> updated, List<Feature> deleted, List<FeatureType> changedTypes) {
        try {
            // Inserts are recorded first, then updates, then deletes. An exception stops the rest,
            // so some changes may already be recorded when 1 is returned.
            for (Feature feature : inserted) {
                this.addChange(editingSession, 2, store, feature);
            }
            for (Feature feature : updated) {
                this.addChange(editingSession, 1, store, feature);
            }
            for (Feature feature : deleted) {
                this.addChange(editingSession, 0, store, feature);
            }
            return 0;
        } catch (Exception ex) {
            LOGGER.warn("Can't record the changes of '" + store.getName() + "'.", ex);
            return 1;
        }
    }

    /**
     * The store is not used; the editing session alone picks the recorded changes to accept.
     */
    public void acceptChanges(FeatureStore store, Object editingSession) {
        WorkspaceChangesTable.acceptSession(this, editingSession);
    }

    /**
     * The store is not used; the editing session alone picks the recorded changes to cancel.
     */
    public void cancelChanges(FeatureStore store, Object editingSession) {
        WorkspaceChangesTable.cancelSession(this, editingSession);
    }

    /**
     * Creates the entity's local table if missing, from the layer's fields through the manager's
     * feature type listeners, and fills it with the layer's features, a page at a time. No local
     * change is recorded.
     */
    @Override
    public int download(String entityName, SimpleTaskStatus status) {
        EntitiesTable.EntityRow entity = this.getWorkspaceEntityByName(entityName);
        if (entity == null) {
            return ERR_ENTITY_NOT_EXISTS;
        }
        status = start(status, "Online download " + entityName);
        OnlineManager manager = OnlineLocator.getOnlineManager();
        FeatureStore store = null;
        try {
            OnlineLayerImpl layer = entity.getLayer();
            // The table is created only when missing, so an existing table keeps its type even if
            // the layer's fields have changed.
            if (!this.explorer.exists(this.explorer.get(entityName))) {
                JDBCNewStoreParameters params = this.explorer.getAddParameters();
                params.setTable(entityName);
                // The manager's listeners may adjust the type built from the layer's fields before
                // the table is made.
                params.setDefaultFeatureType(manager.configureFeatureType(layer, layer.getFeatureType()));
                this.explorer.add(this.explorer.getProviderName(), params, false);
            }
            store = this.openStore(entityName);
            // Marked before editing so the inserts below are not recorded as local changes.
            store.setProperty(STORE_PROPERTY_IGNORE_CHANGES, true);
            store.edit(FeatureStore.MODE_PASS_THROUGH);
            // Every existing row is deleted first, so the table ends up holding only the site's
            // features.
            store.delete("TRUE");
            // Pages are the manager's tile size. With 2500 features and 1000 per page, the offsets
            // are 0, 1000 and 2000, and the loop ends when offset reaches 3000.
            int pageSize = manager.getMaxFeaturesPerTile();
            JsonObject page;
            int offset = 0;
            // A do-while, so even an empty layer makes one request and gets the revision from it.
            do {
                page = this.getSite().getFeatures(layer.getId(), offset, pageSize);
                status.setRangeOfValues(0, page.getInt("total"));
                for (JsonObject values : page.getJsonArray("features").getValuesAs(JsonObject.class)) {
                    EditableFeature feature = store.createNewFeature();
                    layer.copyValues(values, feature);
                    store.insert(feature);
                }
                offset += pageSize;
                status.setCurValue(offset);
            } while (offset < page.getInt("total"));
            store.finishEditing();
            // The revision of the last page becomes the entity's local revision, which
            // fetchRemoteChanges then asks for changes after.
            EntitiesTable.setLocalRevision(this, entity, page.getInt("revision"));
            status.terminate();
            return 0;
        } catch (Exception ex) {
            // On failure the edit is not finished, the store is disposed in finally and the local
            // revision is left as it was.
            return fail(status, ERR_CANT_DOWNLOAD, "Can't download '" + entityName + "'.", ex);
        } finally {
            DisposeUtils.disposeQuietly(store);
        }
    }

    private static SimpleTaskStatus start(SimpleTaskStatus status, String title) {
        // Callers may pass null; a default status is then made with the title.
        if (status == null) {
            status = ToolsLocator.getTaskStatusManager().createDefaultSimpleTaskStatus(title);
        }
        status.setTitle(title);
        return status;
    }

    /**
     * Logs, aborts the status, puts the exception's message on it and returns err for the caller
     * to return.
     */
    private static int fail(SimpleTaskStatus status, int err, String message, Exception ex) {
        LOGGER.warn(message, ex);
        status.abort();
        status.message(ex.getMessage());
        return err;
    }

    @Override
    public List<OnlineEntity> getEntities() {
        // Copies into a new list to give it the OnlineEntity element type.
        return new ArrayList<>(EntitiesTable.getAll(this));
    }

    /**
     * The entities of the given tables, all for null.
     */
    private List<EntitiesTable.EntityRow> getEntities(List<String> tableNames) {
        List<EntitiesTable.EntityRow> entities = EntitiesTable.getAll(this);
        // Null keeps every entity; otherwise names must match entity names exactly.
        entities.removeIf(entity -> tableNames != null && !tableNames.contains(entity.getEntityName()));
        return entities;
    }

    private List<OnlineChange> getChanges(String changesTable, List<String> tableNames) {
        List<OnlineChange> changes = new ArrayList<>();
        for (EntitiesTable.EntityRow entity : this.getEntities(tableNames)) {
            // Changes come grouped by entity, in the order EntitiesTable.getAll gives the
            // entities.
            changes.addAll(ChangesTable.get(this, changesTable, entity));
        }
        return changes;
    }

    @Override
    public List<OnlineChange> getLocalChanges(List<String> tableNames) {
        return this.getChanges(WorkspaceChangesTable.TABLE_NAME, tableNames);
    }

    @Override
    public List<OnlineChange> getRemoteChanges(List<String> tableNames) {
        return this.getChanges(RemoteChangesTable.TABLE_NAME, tableNames);
    }

    @Override
    public void setSelected(OnlineChange change, boolean selected) {
        ChangesTable.setSelected(this, change, selected);
    }

    /**
     * Sends the selected changes of each feature as one: what the feature is now. A feature
     * inserted locally and deleted again is not sent. A change that fails stays, and the rest are
     * sent only when the manager says to go on.
     */
    @Override
    public int upload(List<String> tableNames, Timestamp efectivedate, String comment, SimpleTaskStatus status) {
        status = start(status, "Online upload");
        int err = 0;
        for (EntitiesTable.EntityRow entity : this.getEntities(tableNames)) {
            // Groups the selected changes by feature code, keeping the order in which codes first
            // appear, so each feature is sent once.
            Map<String, List<ChangesTable.ChangeRow>> features = new LinkedHashMap<>();
            for (ChangesTable.ChangeRow change : ChangesTable.getSelected(this, WorkspaceChangesTable.TABLE_NAME, entity)) {
                features.computeIfAbsent(change.getFeatureCode(), code -> new ArrayList<>()).add(change);
            }
            status.setRangeOfValues(0, features.size());
            int sent = 0;
            for (List<ChangesTable.ChangeRow> changes : features.values()) {
                // The value is the number of features handled before this one.
                status.setCurValue(sent++);
                try {
                    this.upload(entity, changes, efectivedate, comment);
                } catch (Exception ex) {
                    // A failure keeps that feature's changes, since they are removed only after a
                    // send succeeds, and marks the whole upload as failed.
                    err = fail(status, ERR_CANT_UPLOAD, "Can't upload a change of '" + entity.getEntityName() + "'.", ex);
                    if (!OnlineLocator.getOnlineManager().getContinueWhenUploadFails()) {
                        return err;
                    }
                }
            }
        }
        // After a failure the status stays aborted and is not terminated.
        if (err == 0) {
            status.terminate();
        }
        return err;
    }

    private void upload(EntitiesTable.EntityRow entity, List<ChangesTable.ChangeRow> changes, Timestamp efectivedate, String comment) throws Exception {
        OnlineLayerImpl layer = entity.getLayer();
        // The first change of the group tells whether the feature was created locally.
        String code = changes.get(0).getFeatureCode();
        boolean inserted = changes.get(0).getOperation() == 2;
        List<Feature> local = this.getFeatures(entity, code);
        // Nothing is sent for a feature inserted and then deleted locally, but its changes are
        // still removed below.
        if (!local.isEmpty() || !inserted) {
            // The operation is delete when the feature is gone locally, insert when its first
            // change was an insert, and update otherwise. For example, update then delete gives 0
            // with no feature in the body. A null date or comment goes as empty text.
            JsonObjectBuilder change = Json.createObjectBuilder()
                .add("operation", local.isEmpty() ? 0 : inserted ? 2 : 1)
                .add("code", code)
                .add("efectivedate", Objects.toString(efectivedate, ""))
                .add("comment", Objects.toString(comment, ""));
            if (!local.isEmpty()) {
                change.add("feature", layer.toJson(local.get(0)));
            }
            JsonObject answer = this.getSite().sendChange(layer.getId(), change.build());
            if (!local.isEmpty()) {
                // The local feature takes the values the site stored, written through edit so this
                // write is not recorded again.
                this.edit(entity.getEntityName(), store -> {
                    EditableFeature feature = local.get(0).getEditable();
                    layer.copyValues(answer.getJsonObject("feature"), feature);
                    store.update(feature);
                });
            }
            // Nobody else changed the layer since the last one seen: this change is seen too.
            int revision = answer.getInt("revision");
            // The entity is read again because an earlier upload in the same loop may have
            // advanced its revision. With 41 stored, an answer of 42 moves it to 42, while 44
            // leaves it at 41, so the changes in between are fetched later.
            if (revision == this.getWorkspaceEntityByName(entity.getEntityName()).getLocalRevision() + 1) {
                EntitiesTable.setLocalRevision(this, entity, revision);
            }
        }
        // Runs for sent and skipped groups alike; a failed send throws before this line, so its
        // changes stay.
        ChangesTable.remove(this, WorkspaceChangesTable.TABLE_NAME, changes);
    }

    /**
     * Puts the site's values of a feature in place of the local one; null values remove it.
     */
    private void replaceFeature(EntitiesTable.EntityRow entity, String code, Map<String, Object> values) {
        OnlineLayerImpl layer = entity.getLayer();
        this.edit(entity.getEntityName(), store -> {
            // Every local feature with the code is deleted before the site's values are inserted,
            // so duplicates collapse into one.
            for (Feature feature : store.getFeatures("\"" + layer.getFeatureCodeFieldName() + "\"=?", code)) {
                store.delete(feature);
            }
            if (values != null) {
                EditableFeature feature = store.createNewFeature();
                // The values come from toValues or from a remote change, keyed by field name.
                values.forEach(feature::set);
                store.insert(feature);
            }
        });
    }

    private interface EntityTask {

        void run(EntitiesTable.EntityRow entity) throws Exception;
    }

    /**
     * Runs a task on the entities of the given tables. Returns 0, or err when it fails.
     */
    private int forEntities(List<String> tableNames, SimpleTaskStatus status, String title, int err, EntityTask task) {
        status = start(status, title);
        try {
            List<EntitiesTable.EntityRow> entities = this.getEntities(tableNames);
            status.setRangeOfValues(0, entities.size());
            // Stops at the first entity that fails; work already done on earlier entities stays,
            // and err is returned.
            for (int done = 0; done < entities.size(); done++) {
                status.setCurValue(done);
                task.run(entities.get(done));
            }
            status.terminate();
            return 0;
        } catch (Exception ex) {
            return fail(status, err, title + " failed.", ex);
        }
    }

    @Override
    public int revert(List<String> tableNames, SimpleTaskStatus status) {
        return this.forEntities(tableNames, status, "Online revert", ERR_CANT_REVERT, entity -> {
            List<ChangesTable.ChangeRow> changes = ChangesTable.getSelected(this, WorkspaceChangesTable.TABLE_NAME, entity);
            for (ChangesTable.ChangeRow change : changes) {
                // A code the site no longer has gives null, which removes the local feature, such
                // as one inserted locally and never uploaded.
                JsonObject feature = this.getSite().getFeature(entity.getLayer().getId(), change.getFeatureCode());
                this.replaceFeature(entity, change.getFeatureCode(), feature == null ? null : entity.getLayer().toValues(feature));
            }
            // Only the selected changes are removed; unselected ones stay for a later upload or
            // revert.
            ChangesTable.remove(this, WorkspaceChangesTable.TABLE_NAME, changes);
        });
    }

    @Override
    public int fetchRemoteChanges(List<String> tableNames, WorkingArea workingArea, SimpleTaskStatus status) {
        return this.forEntities(tableNames, status, "Online remote changes", ERR_CANT_FETCH, entity -> {
            OnlineLayerImpl layer = entity.getLayer();
            // Asks for the changes after the entity's local revision; the list is copied so
            // removeIf can drop some.
            List<JsonObject> changes = new ArrayList<>(this.getSite().getChanges(layer.getId(), entity.getLocalRevision())
                .getJsonArray("changes").getValuesAs(JsonObject.class));
            if (workingArea != null) {
                // Keeps only changes whose feature geometry, read as text from the layer's
                // geometry field, passes WorkingAreaImpl.contains.
                changes.removeIf(change -> !((WorkingAreaImpl) workingArea).contains(
                    change.getJsonObject("feature").getString(layer.getGeometryFieldName(), null)
                ));
            }
            // What was fetched before for this entity gives way to this list.
            RemoteChangesTable.replace(this, entity, changes);
        });
    }

    /**
     * The local changes of the features replaced go with them. Merge keeps the features changed
     * locally, with the version of the site's last change to them, so that they can be uploaded.
     * The table then counts as updated up to the last change applied.
     */
    @Override
    public int updateRemoteChanges(List<String> tableNames, boolean merge, SimpleTaskStatus status) {
        return this.forEntities(tableNames, status, merge ? "Online merge" : "Online update", ERR_CANT_UPDATE, entity -> {
            // Reads all local changes of the entity, selected or not.
            List<ChangesTable.ChangeRow> localChanges = ChangesTable.get(this, WorkspaceChangesTable.TABLE_NAME, entity);
            Set<String> changedLocally = new HashSet<>();
            if (merge) {
                // Without merge the set stays empty, so every selected remote change replaces its
                // feature.
                localChanges.forEach(change -> changedLocally.add(change.getFeatureCode()));
            }
            List<ChangesTable.ChangeRow> changes = ChangesTable.getSelected(this, RemoteChangesTable.TABLE_NAME, entity);
            Set<String> replaced = new HashSet<>();
            int revision = entity.getLocalRevision();
            for (ChangesTable.ChangeRow change : changes) {
                // With merge and a local edit to feature A, a remote update to A only copies its
                // feat_version_gvol onto the local A and a remote delete of A is skipped, while a
                // remote change to B replaces B.
                if (!changedLocally.contains(change.getFeatureCode())) {
                    this.replaceFeature(entity, change.getFeatureCode(), change.getOperation() == 0 ? null : change.getFeature());
                    replaced.add(change.getFeatureCode());
                } else if (change.getOperation() != 0) {
                    List<Feature> local = this.getFeatures(entity, change.getFeatureCode());
                    this.edit(entity.getEntityName(), store -> {
                        for (Feature feature : local) {
                            EditableFeature kept = feature.getEditable();
                            kept.set("feat_version_gvol", change.getFeature().get("feat_version_gvol"));
                            store.update(kept);
                        }
                    });
                }
                // Every selected change counts, applied or skipped: from revision 10, changes at
                // 11 and 13 leave 13.
                revision = Math.max(revision, change.getRevision());
            }
            ChangesTable.remove(this, RemoteChangesTable.TABLE_NAME, changes);
            // Local changes of the features kept by the merge stay, so they can still be uploaded;
            // those of replaced features are dropped.
            localChanges.removeIf(change -> !replaced.contains(change.getFeatureCode()));
            ChangesTable.remove(this, WorkspaceChangesTable.TABLE_NAME, localChanges);
            EntitiesTable.setLocalRevision(this, entity, revision);
        });
    }

    @Override
    public int cleanRemoteChanges(List<String> tableNames, SimpleTaskStatus status) {
        // Removes every remote change of the entities, selected or not, without touching their
        // local tables.
        return this.forEntities(tableNames, status, "Online clean", ERR_CANT_UPDATE, entity ->
            ChangesTable.remove(this, RemoteChangesTable.TABLE_NAME, ChangesTable.get(this, RemoteChangesTable.TABLE_NAME, entity))
        );
    }

    @Override
    protected void doDispose() {
        // Releases the explorer bound by the constructor.
        DisposeUtils.disposeQuietly(this.explorer);
    }

    @Override
    public String toString() {
        return this.label;
    }
}
