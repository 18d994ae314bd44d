package org.solvelin.online.swing.api;

import org.solvelin.tools.swing.api.Component;

/**
 * Lists the registered working copies, to add an existing one or remove one.
 */
public interface OnlineJRegisterWorkspace extends Component {
}
