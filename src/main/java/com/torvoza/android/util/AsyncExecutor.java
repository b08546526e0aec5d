package com.torvoza.android.util;

import com.fenvilix.torvoza.api.utils.Observer;

/**
 * Runs work identified by a key off the caller's thread and reports the value to an observer.
 */
public interface AsyncExecutor<K, V> {

	/**
	 * Executes the action described by key 'source' asynchronously
	 * and calls the observer once done.
	 *  
	 * @param source the source key describing what to be executed
	 * @param observer notification about the result of the execution
	 */
	void executeAsync(K source, Observer<V> observer);

}
