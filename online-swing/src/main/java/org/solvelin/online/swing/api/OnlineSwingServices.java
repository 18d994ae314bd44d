package org.solvelin.online.swing.api;

import java.util.List;
import java.util.Map;

import org.solvelin.online.lib.api.workingcopy.WorkingArea;

/**
 * What the Online panels ask of the host program: its view, and the working areas used before.
 */
public interface OnlineSwingServices {

    /**
     * The envelope of the active view, or null without one.
     */
    public WorkingArea getWorkingAreaFromView();

    /**
     * An area that the user gives in a dialog, or null when cancelled.
     */
    public WorkingArea getWorkingAreaFromDialog();

    /**
     * The working areas used, the one in force first.
     */
    public List<WorkingArea> getWorkingAreaHistory();

    /**
     * Adds an area to the list returned by getWorkingAreaHistory.
     */
    public void addWorkingAreaToHistory(WorkingArea workingArea);

    /**
     * Bookmarks are kept apart from the history.
     */
    public List<WorkingArea> getWorkingAreaBookmarks();

    public void addWorkingAreaBookmark(WorkingArea workingArea);

    /**
     * Zooms the active view to a WKT geometry.
     */
    public void zoomTo(String geometry);

    public void centerOn(String geometry);

    public void highlight(String geometry);

    public void cleanHighlighted();

    /**
     * Shows a feature's values, keyed by attribute name, under the given title.
     */
    public void showForm(String title, Map<String, Object> feature);
}
