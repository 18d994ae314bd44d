/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.exception;

public class BaseException extends Exception {

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
