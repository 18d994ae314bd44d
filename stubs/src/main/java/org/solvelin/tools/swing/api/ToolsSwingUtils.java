/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api;

import java.awt.Dimension;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/** The icon theme (icons by name) and sizes of panels. */
public class ToolsSwingUtils {

    private static final Map<String, ImageIcon> ICONS = new HashMap<>();

    /** Registers each icon {group, name, subgroup} from the PNG of its name in the folder of the class's resources. */
    public static void registerIcons(Class<?> theClass, String folder, String subgroup, String[][] icons) {
        for (String[] icon : icons) {
            URL url = theClass.getResource(folder + "/" + icon[1] + ".png");
            if (url == null) {
                throw new IllegalArgumentException("No icon " + folder + "/" + icon[1] + ".png");
            }
            ICONS.put(icon[1], new ImageIcon(url));
        }
    }

    public static void registerSubgroupIconDescription(String group, String subgroup, String description) {
    }

    public static ImageIcon getIcon(String name) {
        return ICONS.get(name);
    }

    /** Gives the component a preferred size within the minimum and maximum height and width. */
    public static void ensureHeightWitdh(JComponent component, int minHeight, int minWidth, int maxHeight, int maxWidth) {
        Dimension size = component.getPreferredSize();
        component.setPreferredSize(new Dimension(
            Math.max(Math.min(size.width, maxWidth), Math.min(minWidth, maxWidth)),
            Math.max(Math.min(size.height, maxHeight), Math.min(minHeight, maxHeight))
        ));
    }
}
