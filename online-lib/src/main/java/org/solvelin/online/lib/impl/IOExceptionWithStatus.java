package org.solvelin.online.lib.impl;

import java.io.IOException;

/**
 * An I/O failure of a request to an Online site, with the HTTP status of its answer.
 */
public class IOExceptionWithStatus extends IOException {

    /**
     * The HTTP status of the last answer. It is 500 when the failure came before any answer, and
     * 409 on a version conflict.
     */
    private final int statusCode;

    public IOExceptionWithStatus(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public IOExceptionWithStatus(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
