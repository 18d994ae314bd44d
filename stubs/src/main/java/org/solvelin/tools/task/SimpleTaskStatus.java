/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.solvelin.tools.observer.Observable;
import org.solvelin.tools.observer.Observer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Progress of a task: its title, last message, range and value. Observers hear of each change;
 * the log gets the title, messages and end.
 */
public class SimpleTaskStatus implements Observable {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleTaskStatus.class);

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private String title;
    private String message = "";
    private long max;
    private long value;

    public SimpleTaskStatus(String title) {
        this.title = title;
    }

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    private void changed() {
        observers.forEach(observer -> observer.update(this, null));
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getMaxValue() {
        return max;
    }

    public long getCurValue() {
        return value;
    }

    public void setTitle(String title) {
        this.title = title;
        changed();
    }

    public void message(String message) {
        LOGGER.debug(title + ": " + message);
        this.message = message;
        changed();
    }

    public void setRangeOfValues(long min, long max) {
        this.max = max;
        changed();
    }

    public void setCurValue(long value) {
        this.value = value;
        changed();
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
        message("aborted");
    }

    public void cancel() {
        message("cancelled");
    }

    public void terminate() {
        this.value = this.max;
        message("terminated");
    }
}
