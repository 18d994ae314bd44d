/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.persistence.exception;

import org.solvelin.tools.exception.BaseException;

public class PersistenceException extends BaseException {

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
