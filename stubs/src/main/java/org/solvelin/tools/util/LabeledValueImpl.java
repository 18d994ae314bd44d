/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.util;

public class LabeledValueImpl<T> implements LabeledValue<T> {

    private final String label;
    private final T value;

    public LabeledValueImpl(String label, T value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
