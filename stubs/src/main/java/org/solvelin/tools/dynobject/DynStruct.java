/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dynobject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The definition of a persistent class: its fields, their value class and whether they are mandatory. */
public class DynStruct {

    public static class DynField {

        private Class<?> classOfValue = Object.class;
        private boolean mandatory;

        public DynField setClassOfValue(Class<?> classOfValue) {
            this.classOfValue = classOfValue;
            return this;
        }

        public DynField setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }
    }

    private final Class<?> theClass;
    private final Map<String, DynField> fields = new LinkedHashMap<>();

    public DynStruct(Class<?> theClass) {
        this.theClass = theClass;
    }

    public DynField addDynFieldString(String name) {
        return addDynFieldObject(name).setClassOfValue(String.class);
    }

    public DynField addDynFieldObject(String name) {
        DynField field = new DynField();
        this.fields.put(name, field);
        return field;
    }

    public Class<?> getDefinedClass() {
        return theClass;
    }

    /** Checks a saved value against the definition before it is written. */
    public void check(String name, Object value) {
        DynField field = this.fields.get(name);
        if (field == null) {
            return;
        }
        if (value == null ? field.mandatory : !field.classOfValue.isInstance(value)) {
            throw new IllegalArgumentException("Bad value for '" + name + "' in " + theClass.getName() + ".");
        }
    }
}
