/*
 * Action applied to an element together with an Android context.
 */
package com.torvoza.android.util;

import android.content.Context;

public interface Runner<T> {

	public void run(T element, Context context);
	
}
