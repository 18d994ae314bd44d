/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal.store.h2;

import org.apache.commons.lang3.StringUtils;

public class H2SpatialUtils {

    public static String removeH2FileNameExtension(String path) {
        return StringUtils.removeEndIgnoreCase(path, ".mv.db");
    }
}
