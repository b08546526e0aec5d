/*
 * Callback with one method that receives a value of type T.
 */
package com.fenvilix.torvoza.api.utils;

public interface Observer<T> {
    void update(T source);

}
