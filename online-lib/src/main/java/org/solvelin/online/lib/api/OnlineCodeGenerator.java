package org.solvelin.online.lib.api;

/**
 * Makes the codes of working copies, changes and new features.
 */
public interface OnlineCodeGenerator {

    public String generateCode();
}
