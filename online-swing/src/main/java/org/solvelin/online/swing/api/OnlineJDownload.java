package org.solvelin.online.swing.api;

import java.util.List;

import org.solvelin.tools.swing.api.Component;

/**
 * Downloads the checked tables of a working copy.
 */
public interface OnlineJDownload extends Component {

    /**
     * Returns 0, or the error code of the first download that failed.
     */
    public int actionPerformed();

    /**
     * The names of the tables checked in the panel.
     */
    public List<String> getSelectedLayers();
}
