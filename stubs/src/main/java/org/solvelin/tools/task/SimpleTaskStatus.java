/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Progress of a task. The host shows it in its status bar; this stand-in has no window, so it
 * logs the task's title, messages and end, and keeps no range.
 */
public class SimpleTaskStatus {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleTaskStatus.class);

    private String title;

    public SimpleTaskStatus(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void message(String message) {
        LOGGER.debug(title + ": " + message);
    }

    public void setRangeOfValues(long min, long max) {
    }

    public void setCurValue(long value) {
    }

    public void setAutoremove(boolean autoremove) {
    }

    public void add() {
    }

    public void push() {
    }

    public void pop() {
    }

    public void abort() {
        LOGGER.debug(title + ": aborted");
    }

    public void cancel() {
        LOGGER.debug(title + ": cancelled");
    }

    public void terminate() {
        LOGGER.debug(title + ": terminated");
    }
}
