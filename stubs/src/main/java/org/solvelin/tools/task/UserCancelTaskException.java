/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.task;

public class UserCancelTaskException extends RuntimeException {

    public UserCancelTaskException() {
        super("Cancelled by user.");
    }
}
