package com.torvoza.android.util;

import android.os.Handler;
import android.os.Message;

import com.fenvilix.torvoza.api.utils.Observable;
import com.fenvilix.torvoza.api.utils.Observer;

/**
 * Every update call of this observer schedules a notification after the given delay.
 * Updates arriving while a notification is pending are merged into that one notification.
 * 
 * @param <T> type of the update argument, which is dropped
 */
public class TimedObserver<T> extends Observable<Object> implements Observer<T> {

    private static final int MESSAGE_ID = 0;
    
    private Handler handler;
    
    private long delay;
    
    public TimedObserver(long delay){
        this.delay = delay;
        // The Handler binds to the looper of the constructing thread, so construct it on a thread
        // with a looper; notifications run there.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TimedObserver.this.notifyObservers(null);
            }
        };
    }
    
    @Override
    public void update(T arg0) {
        // If a message is already pending, this update is folded into it, so bursts produce one
        // notification per delay window.
        if(!this.handler.hasMessages(MESSAGE_ID)){
            this.handler.sendEmptyMessageDelayed(MESSAGE_ID, this.delay);
        }
    }

}
