/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.arguments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Named arguments of an action, given as name, value, name, value... */
public class Arguments {

    private final Map<String, Object> values = new HashMap<>();

    public static Arguments create(Object[] args) {
        Arguments arguments = new Arguments();
        for (int i = 0; args != null && i + 1 < args.length; i += 2) {
            arguments.values.put((String) args[i], args[i + 1]);
        }
        return arguments;
    }

    public <T> T get(String name, Class<T> type, T defaultValue) {
        Object value = values.get(name);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /** The values of a list argument of that type; null when there is none. */
    public <T> List<T> getListOf(String name, Class<T> type) {
        Object value = values.get(name);
        if (!(value instanceof List)) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (Object item : (List<?>) value) {
            list.add(type.cast(item));
        }
        return list;
    }
}
