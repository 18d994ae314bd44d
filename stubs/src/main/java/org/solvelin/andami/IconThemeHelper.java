/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami;

import javax.swing.ImageIcon;

import org.solvelin.tools.swing.api.ToolsSwingUtils;

public class IconThemeHelper {

    /** The icon registered under the name, or null. */
    public static ImageIcon getImageIcon(String name) {
        return ToolsSwingUtils.getIcon(name);
    }
}
