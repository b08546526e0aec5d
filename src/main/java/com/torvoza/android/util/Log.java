/*
 * Thin wrappers over android.util.Log that always use the tag "Torvoza", so callers pass only a
 * message and an optional throwable. Each returns the int that the Android call returns.
 */
package com.torvoza.android.util;

public class Log {

    public static int d(String msg, Throwable ex){
        return android.util.Log.d("Torvoza", msg, ex);
    }
    
    public static int d(String msg){
        return android.util.Log.d("Torvoza", msg);
    }
    
    public static int i(String msg){
        return android.util.Log.i("Torvoza", msg);
    }
    
    public static int i(String msg, Throwable ex){
        return android.util.Log.i("Torvoza", msg, ex);
    }

    public static int w(String msg){
        return android.util.Log.w("Torvoza", msg);
    }
    
    public static int w(String msg, Throwable ex){
        return android.util.Log.w("Torvoza", msg, ex);
    }
    
    public static int e(String msg){
        return android.util.Log.e("Torvoza", msg);
    }
    
    public static int e(String msg, Throwable ex){
        return android.util.Log.e("Torvoza", msg, ex);
    }
}
