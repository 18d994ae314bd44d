package org.solvelin.online.swing.api;

/**
 * What the Online panels ask of the host program.
 */
public interface OnlineSwingServices {
}
