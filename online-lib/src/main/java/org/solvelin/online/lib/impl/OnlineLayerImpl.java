/*
 * Wraps the site's JSON description of a layer and reads every property from it on each call,
 * caching nothing. Its "fields" array drives three conversions. getFeatureType builds the local
 * table's type from it. toJson turns a local feature into the site's JSON, and toValues with
 * copyValues turns the site's JSON back into field values. The TYPES map links the site's type
 * names to DataTypes codes for all of them, and the field named by "code_field" ties local rows to
 * the site's features.
 */
package org.solvelin.online.lib.impl;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.solvelin.fmap.dal.DALLocator;
import org.solvelin.fmap.dal.DataTypes;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.EditableFeatureType;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.online.lib.api.OnlineLayer;

/**
 * A layer as the site describes it: its fields, code field, read-only flag and SRS.
 */
public class OnlineLayerImpl implements OnlineLayer {

    /**
     * Site type names to DataTypes codes; the map is immutable, and a name outside these seven
     * gives null.
     */
    private static final Map<String, Integer> TYPES = Map.of(
        "string", DataTypes.STRING,
        "integer", DataTypes.INT,
        "long", DataTypes.LONG,
        "double", DataTypes.DOUBLE,
        "boolean", DataTypes.BOOLEAN,
        "timestamp", DataTypes.TIMESTAMP,
        "geometry", DataTypes.GEOMETRY
    );

    /**
     * The layer as the site sent it; toJson() hands back this same object.
     */
    private final JsonObject json;

    public OnlineLayerImpl(JsonObject json) {
        this.json = json;
    }

    public JsonObject toJson() {
        return this.json;
    }

    @Override
    public int getId() {
        return this.json.getInt("id");
    }

    @Override
    public String getName() {
        return this.json.getString("name");
    }

    @Override
    public String getLabel() {
        // Falls back to the name when the site gives no label.
        return this.json.getString("label", this.getName());
    }

    public String getDescription() {
        return this.json.getString("description", null);
    }

    public String getFieldForLabel() {
        // Without "label_field" the feature code field labels the features.
        return this.json.getString("label_field", this.getFeatureCodeFieldName());
    }

    @Override
    public String getSRS() {
        return this.json.getString("srs", null);
    }

    @Override
    public boolean isReadOnly() {
        return this.json.getBoolean("readonly", false);
    }

    @Override
    public String getFeatureCodeFieldName() {
        return this.json.getString("code_field");
    }

    @Override
    public int getFeatureCodeType() {
        // Takes the type of the first field named like the code field, and STRING when no field
        // matches.
        for (JsonObject field : this.json.getJsonArray("fields").getValuesAs(JsonObject.class)) {
            if (field.getString("name").equals(this.getFeatureCodeFieldName())) {
                return TYPES.get(field.getString("type"));
            }
        }
        return DataTypes.STRING;
    }

    /**
     * The feature type of the layer's local table; the code field is its primary key.
     */
    public EditableFeatureType getFeatureType() {
        EditableFeatureType ftype = DALLocator.getDataManager().createFeatureType();
        ftype.setLabel(this.getLabel());
        ftype.setDescription(this.getDescription());
        for (JsonObject field : this.json.getJsonArray("fields").getValuesAs(JsonObject.class)) {
            // The code field is the primary key and is never nullable, whatever its "nullable"
            // says. Other fields are nullable and get size 0 when the site leaves these out.
            boolean isCode = field.getString("name").equals(this.getFeatureCodeFieldName());
            ftype.add(field.getString("name"), TYPES.get(field.getString("type")))
                .setSize(field.getInt("size", 0))
                .setAllowNull(!isCode && field.getBoolean("nullable", true))
                .setIsPrimaryKey(isCode);
        }
        return ftype;
    }

    public String getGeometryFieldName() {
        for (JsonObject field : this.json.getJsonArray("fields").getValuesAs(JsonObject.class)) {
            // Returns the first field of type "geometry", or null for a layer without one.
            if (field.getString("type").equals("geometry")) {
                return field.getString("name");
            }
        }
        return null;
    }

    /**
     * The site's JSON of a feature; timestamps as text, as the site writes them.
     */
    public JsonObject toJson(Feature feature) {
        JsonObjectBuilder values = Json.createObjectBuilder();
        for (JsonObject field : this.json.getJsonArray("fields").getValuesAs(JsonObject.class)) {
            String name = field.getString("name");
            Object x = feature.get(name);
            if (x == null) {
                values.addNull(name);
            } else if (x instanceof Boolean) {
                values.add(name, (Boolean) x);
            } else if (x instanceof Double || x instanceof Float) {
                values.add(name, ((Number) x).doubleValue());
            } else if (x instanceof Number) {
                values.add(name, ((Number) x).longValue());
            } else {
                values.add(name, x.toString());
            }
        }
        return values.build();
    }

    /**
     * The values of a feature, by field, from the site's JSON of it.
     */
    public Map<String, Object> toValues(JsonObject values) {
        Map<String, Object> feature = new LinkedHashMap<>();
        for (JsonObject field : this.json.getJsonArray("fields").getValuesAs(JsonObject.class)) {
            String name = field.getString("name");
            // A field the JSON leaves out becomes null, so every field of the layer gets a key, in
            // field order.
            JsonValue value = values.getOrDefault(name, JsonValue.NULL);
            Object x;
            switch (value.getValueType()) {
                case NUMBER:
                    JsonNumber number = (JsonNumber) value;
                    // Integral numbers become Long and others Double: 3 gives 3L, 3.5 gives 3.5.
                    x = number.isIntegral() ? (Object) number.longValue() : (Object) number.doubleValue();
                    break;
                case STRING:
                    x = ((JsonString) value).getString();
                    // Text of a timestamp field is parsed by Timestamp.valueOf, which takes the
                    // form yyyy-[m]m-[d]d hh:mm:ss[.f...].
                    if (TYPES.get(field.getString("type")) == DataTypes.TIMESTAMP) {
                        x = Timestamp.valueOf((String) x);
                    }
                    break;
                case TRUE:
                case FALSE:
                    x = value == JsonValue.TRUE;
                    break;
                // JSON null, arrays and objects all give null.
                default:
                    x = null;
            }
            feature.put(name, x);
        }
        return feature;
    }

    /**
     * Sets the values of a feature from the site's JSON of it.
     */
    public void copyValues(JsonObject values, EditableFeature feature) {
        // Sets every field of the layer, so fields absent from the JSON are set to null.
        this.toValues(values).forEach(feature::set);
    }

    @Override
    public String toString() {
        return this.getLabel();
    }
}
