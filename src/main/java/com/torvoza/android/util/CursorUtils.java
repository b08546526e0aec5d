/*
 * Closes a cursor, doing nothing when it is null.
 */
package com.torvoza.android.util;

import android.database.Cursor;

public class CursorUtils {

    public static void close(Cursor cursor){
        if(cursor != null){
            cursor.close();
        }
    }
    
}
