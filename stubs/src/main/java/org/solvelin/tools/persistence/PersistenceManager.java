/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.persistence;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.solvelin.tools.dynobject.DynStruct;
import org.solvelin.tools.persistence.exception.PersistenceException;

/**
 * Saves a tree of values (strings, numbers, booleans, maps, lists and {@link Persistent} objects)
 * as JSON and reads it back, building persistent objects by their class.
 */
public class PersistenceManager {

    private final Map<String, DynStruct> definitions = new HashMap<>();

    public DynStruct getDefinition(String name) {
        return this.definitions.get(name);
    }

    public DynStruct addDefinition(Class<?> theClass, String name, String description, String namespace, String domain) {
        DynStruct definition = new DynStruct(theClass);
        this.definitions.put(name, definition);
        return definition;
    }

    public void putObject(OutputStream out, Object obj) throws PersistenceException {
        Json.createWriter(out).write(Json.createObjectBuilder().add("root", toJson(obj)).build());
    }

    public Object getObject(InputStream in) throws PersistenceException {
        return fromJson(Json.createReader(in).readObject().get("root"));
    }

    private JsonValue toJson(Object value) throws PersistenceException {
        if (value == null) {
            return JsonValue.NULL;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? JsonValue.TRUE : JsonValue.FALSE;
        } else if (value instanceof Number) {
            return Json.createValue(((Number) value).longValue());
        } else if (value instanceof String) {
            return Json.createValue((String) value);
        } else if (value instanceof List) {
            JsonArrayBuilder array = Json.createArrayBuilder();
            for (Object item : (List<?>) value) {
                array.add(toJson(item));
            }
            return array.build();
        } else if (value instanceof Map) {
            JsonObjectBuilder map = Json.createObjectBuilder();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.add(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return Json.createObjectBuilder().add("map", map).build();
        } else if (value instanceof Persistent) {
            PersistentState state = new PersistentState();
            ((Persistent) value).saveToState(state);
            JsonObjectBuilder values = Json.createObjectBuilder();
            for (Map.Entry<String, Object> entry : state.values.entrySet()) {
                for (DynStruct definition : this.definitions.values()) {
                    if (definition.getDefinedClass() == value.getClass()) {
                        definition.check(entry.getKey(), entry.getValue());
                    }
                }
                values.add(entry.getKey(), toJson(entry.getValue()));
            }
            return Json.createObjectBuilder().add("class", value.getClass().getName()).add("state", values).build();
        }
        throw new PersistenceException("Can't persist a " + value.getClass().getName() + ".", null);
    }

    private Object fromJson(JsonValue value) throws PersistenceException {
        switch (value.getValueType()) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case NUMBER:
                JsonNumber number = (JsonNumber) value;
                return number.longValue() == number.intValue() ? (Object) number.intValue() : (Object) number.longValue();
            case STRING:
                return ((JsonString) value).getString();
            case ARRAY:
                List<Object> list = new ArrayList<>();
                for (JsonValue item : (JsonArray) value) {
                    list.add(fromJson(item));
                }
                return list;
            default:
                JsonObject obj = (JsonObject) value;
                if (obj.containsKey("map")) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonValue> entry : obj.getJsonObject("map").entrySet()) {
                        map.put(entry.getKey(), fromJson(entry.getValue()));
                    }
                    return map;
                }
                try {
                    Persistent persistent = (Persistent) Class.forName(
                        obj.getString("class"), true, Thread.currentThread().getContextClassLoader()
                    ).getConstructor().newInstance();
                    PersistentState state = new PersistentState();
                    for (Map.Entry<String, JsonValue> entry : obj.getJsonObject("state").entrySet()) {
                        state.set(entry.getKey(), fromJson(entry.getValue()));
                    }
                    persistent.loadFromState(state);
                    return persistent;
                } catch (ReflectiveOperationException ex) {
                    throw new PersistenceException("Can't create a " + obj.getString("class") + ".", ex);
                }
        }
    }
}
