/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListBuilder {

    @SuppressWarnings("unchecked")
    public static <T> List<T> create(Object[] values) {
        return new ArrayList<>((List<T>) Arrays.asList(values));
    }
}
