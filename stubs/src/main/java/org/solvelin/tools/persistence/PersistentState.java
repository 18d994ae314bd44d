/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** The saved values of one persistent object. */
public class PersistentState {

    final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String name, Object value) {
        this.values.put(name, value);
    }

    public Object get(String name) {
        return this.values.get(name);
    }

    public String getString(String name) {
        return Objects.toString(this.values.get(name), null);
    }
}
