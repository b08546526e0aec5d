package com.fenvilix.torvoza.api.utils;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * this class contains a collection of cancelable tasks . & send events about it's state
 */
public class CancelableCollection extends CancelableTask {

    /**
     * Tasks are kept even after they finish, so a later cancel reaches every task ever added.
     */
    private List<CancelableTask> cancelables = new CopyOnWriteArrayList<>();

    /**
     * add new cancelable task to the collection
     *
     * @param cancelable - the task to be canceled when this collection cancels
     */
    public void add(CancelableTask cancelable) {
        // The task is stored before the state checks, so on a canceled collection it is still kept
        // and was already canceled by cancelImpl or will not be reached again, yet the caller gets
        // an exception.
        cancelables.add(cancelable);
        if (canceled()) {
            throw new CancellationException("Canceled while running!");
        }
        if (done()) {
            throw new RuntimeException("Cannot add tasks if the Cancelable collection is done running");
        }
    }

    /**
     * CancelableCollection has no implementation to run.
     * use {@link CancelableCollection#add(CancelableTask)} to run your task instead
     */
    protected void runImpl() throws Exception {
    }

    /**
     * Runs once, under the done lock taken in cancel, so each child is canceled at most once
     * through this path.
     */
    @Override
    protected void cancelImpl() {
        for (CancelableTask cancelable : cancelables) {
            cancelable.cancel();
        }
    }


}
