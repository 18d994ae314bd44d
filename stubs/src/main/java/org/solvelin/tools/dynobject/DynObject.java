/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dynobject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values by name. */
public class DynObject {

    private final Map<String, Object> values;

    public DynObject(Map<String, Object> values) {
        this.values = values;
    }

    public Object getDynValue(String name) {
        return values.get(name);
    }

    public void setDynValue(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return new LinkedHashMap<>(values);
    }
}
