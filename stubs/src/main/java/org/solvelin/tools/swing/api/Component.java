/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api;

import javax.swing.JComponent;

/** A piece of user interface that is not itself a Swing component. */
public interface Component {

    JComponent asJComponent();
}
