package org.solvelin.online.swing.api;

import org.solvelin.tools.swing.api.Component;

/**
 * Initializes a working copy of a project of a site, and downloads the layers checked.
 */
public interface OnlineJInitWorkingcopy extends Component {

    /**
     * Returns 0, or the error code of the initialization or of a download.
     */
    public int actionPerformed();

    /**
     * The name given to the new working copy.
     */
    public String getWorkspaceName();
}
