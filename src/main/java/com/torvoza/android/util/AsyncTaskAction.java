/*
 * AsyncAction that does its work through a new Android AsyncTask on each run. doInBackground runs
 * on a background thread, and its return value reaches onResult on the main thread; by default
 * onResult only logs it.
 */
package com.torvoza.android.util;

public abstract class AsyncTaskAction<T> extends AsyncAction<T> {

    public void run() {
        new android.os.AsyncTask<Object, Object, T>() {

            @Override
            protected T doInBackground(Object... params) {
                return AsyncTaskAction.this.doInBackground();
            }

            @Override
            protected void onPostExecute(T result) {
                AsyncTaskAction.this.onResult(result);
            }
            
        }.execute();
    }
    
    @Override
    protected void onResult(T result) {
        Log.d("AsyncAction result: " + result);
    }
    
    protected abstract T doInBackground();
    
}
