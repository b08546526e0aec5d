/*
 * Holds a resource id, an optional url and a softly held bitmap, so the garbage collector may drop
 * the image under memory pressure. After that, getBitmap returns null. invalidateUrl clears only
 * the url.
 */
package com.torvoza.android.list;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class ImageData {
    private int resourceId;
    private String url;
    /**
     * Starts as an empty soft reference, so getBitmap returns null until setBitmap is called.
     */
    private SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(
            null);

    public ImageData(int resourceId, String url) {
        this.resourceId = resourceId;
        this.url = url;
    }

    public ImageData(int resourceId) {
        this(resourceId, null);
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getUrl() {
        return url;
    }

    public void invalidateUrl() {
        url = null;
    }

    public Bitmap getBitmap() {
        return bitmapReference.get();
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapReference = new SoftReference<Bitmap>(bitmap);
    }
}
