/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

/** The value types of feature attributes; a geometry is WKT text. */
public interface DataTypes {

    int BOOLEAN = 1;
    int INT = 4;
    int LONG = 5;
    int DOUBLE = 7;
    int STRING = 8;
    int TIMESTAMP = 11;
    int GEOMETRY = 66;
}
