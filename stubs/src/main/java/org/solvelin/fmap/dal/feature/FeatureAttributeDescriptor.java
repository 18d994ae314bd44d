/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.feature;

import org.solvelin.fmap.dal.DataTypes;

public class FeatureAttributeDescriptor {

    private final String name;
    private final int type;
    private int size;
    private boolean allowNull = true;
    private boolean primaryKey = false;

    public FeatureAttributeDescriptor(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public boolean allowNull() {
        return allowNull;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public FeatureAttributeDescriptor setSize(int size) {
        this.size = size;
        return this;
    }

    public FeatureAttributeDescriptor setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
        return this;
    }

    public FeatureAttributeDescriptor setIsPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    /** The column definition in H2. */
    public String getSQLType() {
        switch (type) {
            case DataTypes.BOOLEAN:
                return "BOOLEAN";
            case DataTypes.INT:
                return "INTEGER";
            case DataTypes.LONG:
                return "BIGINT";
            case DataTypes.DOUBLE:
                return "DOUBLE PRECISION";
            case DataTypes.TIMESTAMP:
                return "TIMESTAMP";
            default:
                return size > 0 ? "VARCHAR(" + size + ")" : "VARCHAR";
        }
    }

    /** The type of a column read from the database's metadata. */
    public static int typeOfSQL(int sqlType) {
        switch (sqlType) {
            case java.sql.Types.BOOLEAN:
                return DataTypes.BOOLEAN;
            case java.sql.Types.INTEGER:
                return DataTypes.INT;
            case java.sql.Types.BIGINT:
                return DataTypes.LONG;
            case java.sql.Types.DOUBLE:
                return DataTypes.DOUBLE;
            case java.sql.Types.TIMESTAMP:
                return DataTypes.TIMESTAMP;
            default:
                return DataTypes.STRING;
        }
    }
}
