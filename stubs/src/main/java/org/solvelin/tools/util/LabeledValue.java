/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.util;

public interface LabeledValue<T> {

    String getLabel();

    T getValue();
}
