/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.task;

/**
 * Progress of a task: title, message and range. push/pop nest a sub-task; abort, cancel and
 * terminate end it.
 */
public class SimpleTaskStatus {

    private String title;
    private String message;
    private long minValue;
    private long maxValue;
    private long curValue;
    private int depth;
    private boolean autoremove;
    private boolean added;
    private String state = "running";

    public SimpleTaskStatus(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void message(String message) {
        this.message = message;
    }

    public void setRangeOfValues(long min, long max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public void setCurValue(long value) {
        this.curValue = value;
    }

    public void setAutoremove(boolean autoremove) {
        this.autoremove = autoremove;
    }

    public void add() {
        this.added = true;
    }

    public void push() {
        this.depth++;
    }

    public void pop() {
        if (this.depth > 0) {
            this.depth--;
        } else if (this.autoremove) {
            this.added = false;
        }
    }

    public void abort() {
        this.state = "aborted";
    }

    public void cancel() {
        this.state = "cancelled";
    }

    public void terminate() {
        this.state = "terminated";
    }
}
