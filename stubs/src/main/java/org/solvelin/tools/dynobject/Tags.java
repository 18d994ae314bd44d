/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dynobject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Named values attached to a feature type. */
public class Tags {

    private final Map<String, Object> values = new HashMap<>();

    public void set(String name, Object value) {
        this.values.put(name, value);
    }

    public boolean has(String name) {
        return this.values.containsKey(name);
    }

    public Object get(String name) {
        return this.values.get(name);
    }

    public String getString(String name) {
        return Objects.toString(this.values.get(name), null);
    }
}
