/*
 * Commands clients send to the backup service: start a run, restart, stop, and subscribe or
 * unsubscribe to state changes.
 */
package com.torvoza.android.backup;

import com.fenvilix.torvoza.api.utils.Observer;

public interface BackupControl {
    void start(boolean manual);

    void reset();

    void stop();

    void registerToStateChanged(Observer<BackupService> observer);

    void unregisterToIterationFinish(Observer<BackupService> observer);
}
