/*
 * A process-wide Observer that fans updates out to a list of observers. It adds each observer at
 * most once, using equals, and forwards every update to each non-null entry in insertion order.
 * All three operations synchronize on the single instance, so forwarded updates run while that
 * lock is held.
 */
package com.ixnoria.context.core;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ObserverRegistry implements Observer {

    private static ObserverRegistry instance = new ObserverRegistry();

    ArrayList<Observer> observers = new ArrayList<Observer>();

    public static ObserverRegistry getInstance() {
        return instance;
    }

    public synchronized void addObserver(Observer newObserver) {
        if (!observers.contains(newObserver)) {
            observers.add(newObserver);
        }
    }

    public synchronized void clearObservers() {
        observers.clear();
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        for (Observer o : observers) {
            if (o != null) {
                o.update(observable, data);
            }
        }
    }
}
