package com.fenvilix.torvoza.api.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls each registered {@link Observer} on the notifying thread, in the order of registration.
 * Observers may remove themselves while being notified.
 */
public class Observable<T> {

    /**
     * Copy-on-write: a notification walks a snapshot, so adding or removing an observer during
     * update() neither throws nor changes the current round.
     */
    private final CopyOnWriteArrayList<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer<T> observer) {
        // Registering the same observer twice still notifies it only once.
        observers.addIfAbsent(observer);
    }

    public void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }

    public void notifyObservers(T arg) {
        // An exception from one observer stops the loop, so the later observers are not called.
        for (Observer<T> observer : observers) {
            observer.update(arg);
        }
    }
}
