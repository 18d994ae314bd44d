/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.util;

import java.io.File;

public interface HasAFile {

    File getFile();

    void setFile(File file);
}
