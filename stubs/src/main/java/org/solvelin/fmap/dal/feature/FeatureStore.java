/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataServerExplorer;
import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.store.jdbc.JDBCStoreParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.tools.dispose.impl.AbstractDisposable;
import org.solvelin.tools.observer.Observable;
import org.solvelin.tools.observer.Observer;

/**
 * A table of an H2 database. Edit modes: 0 query, 1 full edit (changes kept until
 * finishEditing), 2 append, 3 pass-through (each change written at once).
 */
public class FeatureStore extends AbstractDisposable implements Observable {

    public static final int MODE_QUERY = 0;
    public static final int MODE_FULLEDIT = 1;
    public static final int MODE_APPEND = 2;
    public static final int MODE_PASS_THROUGH = 3;

    private static final String INSERT = "insert";
    private static final String UPDATE = "update";
    private static final String DELETE = "delete";

    private final JDBCStoreParameters parameters;
    private final Connection connection;
    private final FeatureType featureType = new FeatureType();
    private final Map<String, Object> properties = new HashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final List<Object[]> pendingChanges = new ArrayList<>();
    private int mode = MODE_QUERY;
    private Object editingSession;

    public FeatureStore(JDBCStoreParameters parameters) throws SQLException {
        this.parameters = parameters;
        this.connection = DriverManager.getConnection(parameters.getUrl());
        try (ResultSet columns = connection.getMetaData().getColumns(null, null, getName(), null)) {
            while (columns.next()) {
                featureType.attributes.put(columns.getString("COLUMN_NAME"),
                    new FeatureAttributeDescriptor(columns.getString("COLUMN_NAME"), FeatureAttributeDescriptor.typeOfSQL(columns.getInt("DATA_TYPE")))
                        .setAllowNull(columns.getInt("NULLABLE") != java.sql.DatabaseMetaData.columnNoNulls)
                );
            }
        }
        if (featureType.attributes.isEmpty()) {
            connection.close();
            throw new SQLException("Table '" + getName() + "' not found.");
        }
    }

    public String getName() {
        return parameters.getTable();
    }

    public String getFullName() {
        return parameters.getUrl() + "#" + getName();
    }

    public DataStoreParameters getParameters() {
        return parameters;
    }

    public DataServerExplorer getExplorer() {
        return new JDBCServerExplorer(parameters.getExplorerParameters());
    }

    public FeatureType getDefaultFeatureTypeQuietly() {
        return featureType;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public int getMode() {
        return mode;
    }

    public boolean isEditing() {
        return mode != MODE_QUERY;
    }

    public boolean isAppending() {
        return mode == MODE_APPEND;
    }

    public EditableFeature createNewFeature() {
        return new EditableFeature(featureType, new HashMap<>(), null);
    }

    /** The rows that match an SQL condition with ? parameters (all rows for a null filter). */
    public List<Feature> getFeatures(String filter, Object... values) {
        String sql = "SELECT _ROWID_, * FROM \"" + getName() + "\"" + (filter == null ? "" : " WHERE " + filter) + " ORDER BY _ROWID_";
        List<Feature> features = new ArrayList<>();
        try (PreparedStatement st = prepare(sql, values); ResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (String name : featureType.attributes.keySet()) {
                    row.put(name, rs.getObject(name));
                }
                features.add(new Feature(featureType, row, rs.getLong(1)));
            }
        } catch (SQLException ex) {
            throw new RuntimeException("Can't read '" + getName() + "'.", ex);
        }
        return features;
    }

    public void notifyObservers(FeatureStoreNotification notification) {
        for (Observer observer : DALLocator.getDataManager().getStoreObservers()) {
            observer.update(this, notification);
        }
        for (Observer observer : observers) {
            observer.update(this, notification);
        }
    }

    public FeatureStoreNotification createNotification(String type) {
        return notification(type, null);
    }

    private FeatureStoreNotification notification(String type, Feature feature) {
        FeatureStoreNotification notification = new FeatureStoreNotification(type, this, editingSession, mode);
        notification.feature = feature;
        return notification;
    }

    public void edit(int mode) {
        if (isEditing()) {
            throw new IllegalStateException("'" + getName() + "' is already in editing.");
        }
        this.mode = mode;
        this.editingSession = UUID.randomUUID().toString();
        notifyObservers(notification("after_StartEditing_DataStore", null));
    }

    public void insert(EditableFeature feature) {
        change(INSERT, "before_Insert_Feature", feature);
    }

    public void update(EditableFeature feature) {
        change(UPDATE, "before_Update_Feature", feature);
    }

    public void delete(Feature feature) {
        change(DELETE, "before_Delete_Feature", feature);
    }

    /** Deletes the rows that match an SQL condition. */
    public void delete(String filter) {
        if (mode == MODE_FULLEDIT) {
            for (Feature feature : getFeatures(filter)) {
                delete(feature);
            }
            return;
        }
        checkEditing();
        FeatureStoreNotification notification = notification("before_Delete_Feature", null);
        notification.expression = filter;
        notifyObservers(notification);
        write(prepareQuietly("DELETE FROM \"" + getName() + "\" WHERE " + filter));
    }

    private void change(String operation, String notificationType, Feature feature) {
        checkEditing();
        notifyObservers(notification(notificationType, feature));
        if (mode == MODE_FULLEDIT) {
            pendingChanges.add(new Object[] {operation, feature});
        } else {
            write(statement(operation, feature));
        }
    }

    private void checkEditing() {
        if (!isEditing()) {
            throw new IllegalStateException("'" + getName() + "' is not in editing.");
        }
    }

    public void finishEditing() {
        if (!isEditing()) {
            return;
        }
        FeatureStoreNotification before = notification("before_FinishEditing_DataStore", null);
        before.inserted = pending(INSERT);
        before.updated = pending(UPDATE);
        before.deleted = pending(DELETE);
        notifyObservers(before);
        if (before.isCanceled()) {
            notifyObservers(notification("failed_FinishEditing_DataStore", null));
            throw new IllegalStateException("Finish editing of '" + getName() + "' was cancelled.");
        }
        try {
            connection.setAutoCommit(false);
            for (Object[] change : pendingChanges) {
                try (PreparedStatement st = statement((String) change[0], (Feature) change[1])) {
                    st.executeUpdate();
                }
            }
            connection.commit();
        } catch (SQLException ex) {
            try {
                connection.rollback();
            } catch (SQLException ex2) {
                ex.addSuppressed(ex2);
            }
            notifyObservers(notification("failed_FinishEditing_DataStore", null));
            throw new RuntimeException("Can't finish editing of '" + getName() + "'.", ex);
        } finally {
            try {
                connection.setAutoCommit(true);
            } catch (SQLException ex) {
                // The next statement will fail and tell.
            }
        }
        FeatureStoreNotification after = notification("after_FinishEditing_DataStore", null);
        endEditing();
        notifyObservers(after);
    }

    public void cancelEditing() {
        FeatureStoreNotification after = notification("after_CancelEditing_DataStore", null);
        endEditing();
        notifyObservers(after);
    }

    private void endEditing() {
        this.pendingChanges.clear();
        this.mode = MODE_QUERY;
        this.editingSession = null;
    }

    private List<Feature> pending(String operation) {
        List<Feature> features = new ArrayList<>();
        for (Object[] change : pendingChanges) {
            if (change[0].equals(operation)) {
                features.add((Feature) change[1]);
            }
        }
        return features;
    }

    private PreparedStatement statement(String operation, Feature feature) {
        List<String> names = new ArrayList<>(featureType.attributes.keySet());
        List<Object> values = new ArrayList<>();
        for (String name : names) {
            values.add(feature.get(name));
        }
        switch (operation) {
            case INSERT:
                return prepareQuietly("INSERT INTO \"" + getName() + "\" (\"" + String.join("\",\"", names)
                    + "\") VALUES (" + String.join(",", java.util.Collections.nCopies(names.size(), "?")) + ")", values.toArray());
            case UPDATE:
                values.add(feature.getReference());
                return prepareQuietly("UPDATE \"" + getName() + "\" SET \"" + String.join("\"=?,\"", names) + "\"=? WHERE _ROWID_=?", values.toArray());
            default:
                return prepareQuietly("DELETE FROM \"" + getName() + "\" WHERE _ROWID_=?", feature.getReference());
        }
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement st = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
        }
        return st;
    }

    private PreparedStatement prepareQuietly(String sql, Object... values) {
        try {
            return prepare(sql, values);
        } catch (SQLException ex) {
            throw new RuntimeException("Can't prepare '" + sql + "'.", ex);
        }
    }

    private void write(PreparedStatement st) {
        try (PreparedStatement statement = st) {
            statement.executeUpdate();
        } catch (SQLException ex) {
            throw new RuntimeException("Can't write in '" + getName() + "'.", ex);
        }
    }

    @Override
    protected void doDispose() {
        try {
            connection.close();
        } catch (SQLException ex) {
            // Nothing more to free.
        }
    }
}
