/* Stand-in for the solveLin desktop host's data layer (storing in H2 through JDBC): only the members the Online plug-in calls. */
package org.solvelin.fmap.dal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.tools.observer.Observable;
import org.solvelin.tools.observer.Observer;

public class EditingNotificationManager implements Observable {

    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    @Override
    public void addObserver(Observer observer) {
        this.observers.add(observer);
    }

    public EditingNotification notifyObservers(String type, FeatureStore store, Feature feature) {
        EditingNotification notification = new EditingNotification(type, store, feature);
        for (Observer observer : this.observers) {
            observer.update(this, notification);
        }
        return notification;
    }
}
