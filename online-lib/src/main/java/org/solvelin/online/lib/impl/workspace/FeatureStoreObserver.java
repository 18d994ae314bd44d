/*
 * Ties Online working copies to the lifecycle of feature stores by reacting to data-access and
 * editing notifications. When a store opens, it marks the store with a feature-type edit mode and
 * tags from the matching workspace entity. Inserts get a generated feature code and bookkeeping
 * values, and inserts, updates and deletes are recorded as workspace changes. Finishing or
 * cancelling an edit session makes the workspace accept or cancel those changes. A static list of
 * weak references tracks which stores are being edited and in which mode. Static helpers also
 * count and log references held by bound disposables.
 */
package org.solvelin.online.lib.impl.workspace;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.solvelin.downloader.DownloaderCredentials;
import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataManager;
import org.solvelin.fmap.dal.EditingNotification;
import org.solvelin.fmap.dal.EditingNotificationManager;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.feature.FeatureStoreNotification;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.fmap.dal.store.jdbc.JDBCStoreParameters;
import org.solvelin.fmap.dal.swing.DALSwingLocator;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.workingcopy.OnlineEntity;
import org.solvelin.online.lib.impl.OnlineUtils;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.Disposable;
import org.solvelin.tools.dispose.DisposableInfo;
import org.solvelin.tools.dispose.DisposableManager;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.dynobject.Tags;
import org.solvelin.tools.observer.Observable;
import org.solvelin.tools.observer.Observer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureStoreObserver implements Observer {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureStoreObserver.class);

    /**
     * Fetched lazily on first use by getManager and then reused for the life of this observer.
     */
    private OnlineManager manager = null;

    private OnlineManager getManager() {
        if (manager == null) {
            manager = OnlineLocator.getOnlineManager();
        }
        return manager;
    }

    /**
     * Returns null when the manager finds no working copy for the store, and each caller in update
     * skips its work in that case. Any workspace obtained here is released by the finally block in
     * update.
     */
    private OnlineWorkspaceImpl getWorkspace(FeatureStore store) {
        return (OnlineWorkspaceImpl) this.getManager().getWorkingcopy(
                store
        );
    }

    /**
     * Takes two kinds of notification, because install registers this one instance both with the
     * data manager and with the editing notification manager.
     */
    @Override
    public void update(Observable observable, Object notification) {
        OnlineWorkspaceImpl workspace = null;
        try {
            // Editing notifications return before reaching the store-notification switch, so only
            // their insert case is handled here.
            if (notification instanceof EditingNotification) {
                EditingNotification n = (EditingNotification) notification;

                if (n.getType().equals("BEFORE_INSERT_FEATURE")) {
                    FeatureStore store = n.getFeatureStore();
                    workspace = getWorkspace(store);
                    if (workspace != null) {
                        OnlineLayer layer = OnlineUtils.getOnlineLayer(
                                workspace,
                                store
                        );
                        Feature feature = n.getFeature();
                        // A code already set by the caller is kept; a new unique code is generated
                        // only when the field is blank.
                        if (StringUtils.isBlank(feature.getString(layer.getFeatureCodeFieldName()))) {
                            if (feature instanceof EditableFeature) {
                                FeatureType featType = store.getDefaultFeatureTypeQuietly();
                                ((EditableFeature) feature).set(layer.getFeatureCodeFieldName(), workspace.createUniqueCode(store.getName(), layer.getFeatureCodeType()));
                                // Each bookkeeping field is filled only if the feature type has it
                                // and it is declared not-nullable, so optional fields stay unset.
                                FeatureAttributeDescriptor attr = featType.getAttributeDescriptor("feat_date_gvol");
                                if (attr != null && !attr.allowNull()) {
                                    ((EditableFeature) feature).set("feat_date_gvol", new Timestamp(System.currentTimeMillis()));
                                }
                                attr = featType.getAttributeDescriptor("feat_version_gvol");
                                if (attr != null && !attr.allowNull()) {
                                    ((EditableFeature) feature).set("feat_version_gvol", 1);
                                }
                                attr = featType.getAttributeDescriptor("modified_by");
                                if (attr != null && !attr.allowNull()) {
                                    // With no site credentials yet, modified_by is left blank.
                                    DownloaderCredentials credentials = workspace.getSite().getCredentials();
                                    ((EditableFeature) feature).set("modified_by", (credentials == null) ? "" : credentials.getUserid());
                                }
                                attr = featType.getAttributeDescriptor("last_modification");
                                if (attr != null && !attr.allowNull()) {
                                    ((EditableFeature) feature).set("last_modification", new Timestamp(System.currentTimeMillis()));
                                }
                            }
                        }
                    }
                }
                // Ends handling of every editing notification, including types other than the
                // insert, so none of them reaches the cast below.
                return;
            }

            int stat;

            // Anything that is not an editing notification is treated as a store notification from
            // here on.
            FeatureStoreNotification n = (FeatureStoreNotification) notification;
            if (n == null) {
                return;
            }
            FeatureStore store = n.getSource();
            switch (n.getType()) {
                case "after_Open_DataStore":
                    workspace = getWorkspace(store);
                    if (workspace != null) {
                        // The configured mode decides both the stored edit mode and the message
                        // the store carries about what the user may change.
                        int featureEditMode = this.getManager().getRemoteEntityFeatureTypeEditorMode();
                        switch (featureEditMode) {
                            case 0:
                                store.setProperty(
                                        "DAL.featureTypeEditMode.msg",
                                        "_The_table_is_a_remote_solveLin_Online_table_You_can_make_only_changes_in_metadata"
                                );
                                break;
                            case 1:
                                store.setProperty(
                                        "DAL.featureTypeEditMode.msg",
                                        "_The_table_is_a_remote_solveLin_Online_table_The_changes_you_make_will_be_lost_next_download_it"
                                );
                                break;
                            // Any value other than 0, 1 or 2 is rewritten to 2 and falls through
                            // into case 2. For example, a configured 7 is stored as 2 along with
                            // the "can't make changes" message.
                            default:
                                featureEditMode = 2;
                            case 2:
                                store.setProperty(
                                        "DAL.featureTypeEditMode.msg",
                                        "_The_table_is_a_remote_solveLin_Online_table_You_cant_make_changes"
                                );
                                break;
                        }
                        // Stored after normalisation, so the property is always 0, 1 or 2.
                        store.setProperty(
                                "DAL.featureTypeEditMode",
                                featureEditMode
                        );
                        FeatureType ft = store.getDefaultFeatureTypeQuietly();
                        if (ft != null) {
                            Tags tags = ft.getTags();
                            // The store name tag is overwritten on every open. The other tags
                            // below are set only when absent, so values already on the type are
                            // kept.
                            tags.set("online.storename", store.getName());
                            OnlineEntity entity = workspace.getWorkspaceEntityByName(store.getName());
                            if (entity != null) {
                                if (!tags.has("online.label")) {
                                    tags.set("online.label", entity.getLabel());
                                }
                                if (!tags.has("online.readonly")) {
                                    tags.set("online.readonly", false);
                                }
                                if (!tags.has("online.fieldforlabel")) {
                                    tags.set("online.fieldforlabel", entity.getFieldForLabel());
                                }
                                // The entity's label and description are copied only onto a type
                                // whose own label or description is blank.
                                if (StringUtils.isBlank(ft.getLabel())) {
                                    ft.setLabel(entity.getLabel());
                                }
                                if (StringUtils.isBlank(ft.getDescription())) {
                                    ft.setDescription(entity.getDescription());
                                }
                            }
                        }
                    }
                    break;
                // Store-level insert. Unlike the editing branch, it casts the feature to
                // EditableFeature unconditionally and fills the bookkeeping fields whenever they
                // exist, without checking whether they allow null.
                case "before_Insert_Feature":
                    workspace = getWorkspace(store);
                    if (workspace != null) {
                        OnlineLayer layer = OnlineUtils.getOnlineLayer(
                                workspace,
                                store
                        );
                        EditableFeature feature = (EditableFeature) n.getFeature();
                        if (StringUtils.isBlank(feature.getString(layer.getFeatureCodeFieldName()))) {
                            FeatureType featType = store.getDefaultFeatureTypeQuietly();
                            feature.set(layer.getFeatureCodeFieldName(),
                                    workspace.createUniqueCode(store.getName(), layer.getFeatureCodeType()));
                            if (featType.get("feat_date_gvol")!=null){
                                feature.set("feat_date_gvol", new Timestamp(System.currentTimeMillis()));
                            }
                            if (featType.get("feat_version_gvol")!=null){
                                feature.set("feat_version_gvol", 1);
                            }
                        }
                        // A change is recorded immediately only in append or pass-through mode. In
                        // other modes the edited features are handed over in bulk at
                        // before_FinishEditing_DataStore. The 2 passed here is the code the insert
                        // branch uses, as 1 is for update and 0 for delete.
                        if (store.isAppending() || store.getMode() == FeatureStore.MODE_PASS_THROUGH) {
                            workspace.addChange(
                                    n.getEditingSession(),
                                    2,
                                    store,
                                    feature
                            );
                        }
                    }
                    break;
                case "before_Update_Feature":
                    // Same mode rule as inserts: outside append and pass-through, updates are
                    // collected at finish time instead.
                    if (!store.isAppending() && store.getMode() != FeatureStore.MODE_PASS_THROUGH) {
                        break;
                    }

                    workspace = getWorkspace(store);
                    if (workspace != null) {
                        workspace.addChange(
                                n.getEditingSession(),
                                1,
                                store,
                                n.getFeature()
                        );
                    }
                    break;
                case "before_Delete_Feature":
                    // In append mode the deleted feature is recorded directly. In pass-through
                    // mode a delete may arrive without a feature, and then the expression
                    // describing the rows is recorded instead.
                    if (store.isAppending()) {
                        workspace = getWorkspace(store);
                        if (workspace != null) {
                            workspace.addChange(
                                    n.getEditingSession(),
                                    0,
                                    store,
                                    n.getFeature()
                            );
                        }
                    } else if (store.getMode() == FeatureStore.MODE_PASS_THROUGH) {
                        workspace = getWorkspace(store);
                        if (workspace != null) {
                            Feature f = n.getFeature();
                            if (f == null) {
                                // Deletion by expression
                                workspace.addDeleteChanges(
                                        n.getEditingSession(),
                                        store, 
                                        n.getExpression()
                                );
                            } else  {
                                workspace.addChange(
                                    n.getEditingSession(),
                                    0,
                                    store,
                                    n.getFeature()
                                );
                            }
                        }
                    }
                    break;
                case "after_Update_Type":
                    if (store.isAppending()) {
                    }
                    break;
                case "before_FinishEditing_DataStore":
                    if (store.isEditing()) {
                        workspace = getWorkspace(store);
                        if (workspace != null) {
                            // Hands the whole session's inserted, updated and deleted features and
                            // changed types to the workspace in one call.
                            stat = workspace.addChanges(
                                    store,
                                    n.getEditingSession(),
                                    n.getInsertedsFeatures(),
                                    n.getUpdatedsFeatures(),
                                    n.getDeletedsFeatures(),
                                    n.getChangedsFeatureTypes()
                            );
                            // Any non-zero status cancels the notification, so the finish of
                            // editing does not go ahead.
                            if (stat != 0) {
                                n.cancel();
                            }
                        }
                    }
                    break;
                case "failed_FinishEditing_DataStore":
                    // The changes registered for this session are dropped when the store fails to
                    // finish editing.
                    if (store.isEditing()) {
                        workspace = getWorkspace(store);
                        if (workspace != null) {
                            workspace.cancelChanges(store, n.getEditingSession());
                        }
                    }
                    break;
                case "after_FinishEditing_DataStore":
                    // The store is taken off the in-editing list before the workspace accepts the
                    // session's changes.
                    remove_from_inediting_list(store);
                    workspace = getWorkspace(store);
                    if (workspace != null) {
                        workspace.acceptChanges(
                                store,
                                n.getEditingSession()
                        );
                        // When the store is a resource table, the data manager drops all cached
                        // resources so that later reads see the committed rows.
                        if (workspace.isAResourceTable(store.getName())) {
                            DALLocator.getDataManager().clearAllCachedResources();
                        }
                    }
                    break;
                case "after_StartEditing_DataStore":
                    // Records the store with the edit mode carried by the notification.
                    add_to_inediting_list(store, n.getEditMode());
                    break;
                case "after_CancelEditing_DataStore":
                    remove_from_inediting_list(store);
                    workspace = getWorkspace(store);

                    if (workspace != null) {
                        workspace.cancelChanges(
                                store,
                                n.getEditingSession()
                        );
                    }
                    break;
                default:
                    break;
            }
        } finally {
            // Releases the workspace reference fetched by whichever branch ran, including when a
            // branch throws.
            DisposeUtils.disposeQuietly(workspace);
        }
    }

    /**
     * Registers a single shared instance as both a store observer and an editing observer.
     */
    public static void install() {
        DataManager dataManager = DALLocator.getDataManager();
        FeatureStoreObserver obs = new FeatureStoreObserver();
        dataManager.addStoreObserver(obs);

        EditingNotificationManager editingNotificationManager = DALSwingLocator.getEditingNotificationManager();
        editingNotificationManager.addObserver(obs);
    }

    /**
     * Shared by all instances. Each slot holds a weakly referenced store and its edit mode, or
     * null once freed. Weak references let a store be collected while still listed; such slots are
     * cleared lazily by the scans below.
     */
    private static final List<Pair<WeakReference<FeatureStore>,Integer>> inediting_list = new ArrayList<>();

    /**
     * Returns -1 for a null store, the recorded mode of the first live entry whose full name
     * matches ignoring case, and 0 when none matches. Collected entries met during the scan are
     * set to null.
     */
    static int getEditMode(FeatureStore store) {
        if (store == null) {
            return -1;
        }
        for (int i = 0; i < inediting_list.size(); i++) {
            Pair<WeakReference<FeatureStore>,Integer> pair = inediting_list.get(i);
            if (pair == null) {
                continue;
            }
            WeakReference<FeatureStore> ref = pair.getLeft();
            if (ref == null) {
                continue;
            }

            FeatureStore currentStore = ref.get();
            if (currentStore == null) {
                inediting_list.set(i, null);
                continue;
            }
            // Matching is by full name, not identity, so a different store object with the same
            // name reports the listed mode.
            if (StringUtils.equalsIgnoreCase(store.getFullName(), currentStore.getFullName())) {
                return pair.getRight();
            }
        }
        return 0;
    }

    /**
     * True whenever getEditMode returns anything other than 0.
     */
    public static boolean isEditing(FeatureStore store) {
        int editMode = getEditMode(store);
        return (editMode != 0);
    }

    /**
     * Clears the slot of this exact store object, matched by identity. The same scan also frees
     * slots with no reference, with collected stores, or with stores back in query mode. Slots are
     * nulled rather than removed, so indexes stay stable and can be reused.
     */
    private void remove_from_inediting_list(FeatureStore store) {
        boolean found = false;
        for (int i = 0; i < inediting_list.size(); i++) {
            Pair<WeakReference<FeatureStore>,Integer> pair = inediting_list.get(i);
            if (pair == null) {
                continue;
            }
            WeakReference<FeatureStore> ref = pair.getLeft();
            if (ref == null) {
                inediting_list.set(i, null);
                continue;
            }

            FeatureStore currentStore = ref.get();
            if (currentStore == null) {
                inediting_list.set(i, null);
                continue;
            }
            if (currentStore == store) {
                LOGGER.trace("Terminate editing " + store.getFullName());
                inediting_list.set(i, null);
                found = true;
                continue;
            }
            // A listed store found in query mode is no longer editing, so its stale slot is freed
            // as a side effect.
            if (currentStore.getMode() == FeatureStore.MODE_QUERY) {
                inediting_list.set(i, null);
                continue;
            }
        }
        // Only logged; a store that was never listed causes no other effect.
        if (!found) {
            LOGGER.warn("Terminate editing of non editing store " + store.getFullName());
        }

    }

    /**
     * Nothing checks whether the store is already listed, so starting to edit the same store twice
     * leaves two entries.
     */
    private void add_to_inediting_list(FeatureStore store, int editMode) {
        if (store == null) {
            return;
        }
        LOGGER.trace("Start editing " + store.getFullName());
        WeakReference<FeatureStore> newref = new WeakReference<>(store);
        for (int i = 0; i < inediting_list.size(); i++) {
            Pair<WeakReference<FeatureStore>,Integer> pair = inediting_list.get(i);
            // Reuse free or stale slots
            if (pair == null || pair.getLeft() == null || pair.getLeft().get() == null) {
                // Once the new entry has taken the first free slot, newref is null, and later free
                // slots are just normalised to null.
                if (newref == null) {
                    inediting_list.set(i, null);
                } else {
                    inediting_list.set(i, new ImmutablePair(newref, editMode));
                    newref = null;
                }
            }
        }
        // No free slot was found, so the list grows by one.
        if (newref != null) {
            inediting_list.add(new ImmutablePair(newref, editMode));
        }
    }

    /**
     * Returns the shared list itself, not a copy, so callers see and can change the same slots.
     */
    public static List<Pair<WeakReference<FeatureStore>,Integer>> getInEditingList() {
        return inediting_list;
    }

    /**
     * True as soon as one live entry has a non-zero mode. Collected entries are nulled on the way.
     */
    public static boolean isThereAnyStoreInEditing() {
        for (int i = 0; i < inediting_list.size(); i++) {
            Pair<WeakReference<FeatureStore>,Integer> pair = inediting_list.get(i);
            if (pair == null) {
                continue;
            }
            WeakReference<FeatureStore> ref = pair.getLeft();
            if (ref == null) {
                continue;
            }
            FeatureStore currentStore = ref.get();
            if (currentStore == null) {
                inediting_list.set(i, null);
                continue;
            }
            if (pair.getRight() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isThereAnyStoreInEditing, but only stores opened with JDBC parameters count.
     */
    public static boolean IsThereConflictingStoresInEdition() {
        for (int i = 0; i < inediting_list.size(); i++) {
            Pair<WeakReference<FeatureStore>,Integer> pair = inediting_list.get(i);
            if (pair == null) {
                continue;
            }
            WeakReference<FeatureStore> ref = pair.getLeft();
            if (ref == null) {
                continue;
            }
            FeatureStore currentStore = ref.get();
            if (currentStore == null) {
                inediting_list.set(i, null);
                continue;
            }
            if (currentStore.getParameters() instanceof JDBCStoreParameters) {
                if (pair.getRight() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds up the reference counts of every disposable the disposable manager reports as bound.
     */
    public static int getReferencesCount() {
        DisposableManager disposableManager = ToolsLocator.getDisposableManager();
        int count = 0;
        for (DisposableInfo boundDisposable : disposableManager.getBoundDisposables()) {
            count = count + boundDisposable.getReferencesCount();
        }

        return count;
    }

    /**
     * Snapshot keyed by each bound disposable's hash code, for later comparison with
     * dumpDisposables. Two disposables with the same hash share one key, and the later one wins.
     */
    public static Object getReferences() {
        Map<Integer,Integer> references = new HashMap();
        DisposableManager disposableManager = ToolsLocator.getDisposableManager();
        for (DisposableInfo boundDisposable : disposableManager.getBoundDisposables()) {
            references.put(
                boundDisposable.getDisposable().hashCode(), 
                boundDisposable.getReferencesCount()
            );
        }
        return references;
    }

    public static void dumpDisposables(Object references) {
        DisposableManager disposableManager = ToolsLocator.getDisposableManager();
        for (DisposableInfo boundDisposable : disposableManager.getBoundDisposables()) {
            Disposable d = boundDisposable.getDisposable();
            Integer previousCount = ((Map<Integer,Integer>)references).get(d.hashCode());
            // A disposable is logged if it is new since the snapshot or if its count has grown.
            // For example, a snapshot count of 2 and a current count of 5 logs a difference of 3.
            if( previousCount == null || boundDisposable.getReferencesCount() > previousCount ) {
                String s = "";
                try {
                    // toString may throw on a disposable in an odd state, so failures leave the
                    // text empty and the dump continues.
                    s = Objects.toString(d);
                } catch(Throwable th){
                }
                LOGGER.info(
                        String.format("%x",  d.hashCode()) + " "
                        + (boundDisposable.getReferencesCount()-(previousCount==null?0:previousCount)) + " "
                        + d.getClass().getSimpleName() + " "
                        + s
                );
            }
        }
    }
    
    
}
