/*
 * Loads images from URLs as bitmaps scaled down to about screen size, queued through
 * AsyncExecutorImpl. download fetches each URL twice: first to read only the image bounds, then to
 * decode the image with a power-of-two sample size. That size comes from the bounds and the
 * display size, which is cached in static fields on first use.
 */
package com.torvoza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.torvoza.android.Application;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DrawableDownloader extends AsyncExecutorImpl<String, Bitmap> {

    protected Bitmap execute(String url) throws Exception {
    	return DrawableDownloader.download(url);
    }
    
    /**
     * Filled lazily from the default display and reused for every later image.
     */
    private static Double displayHeight;
    private static Double displayWidth;
    
    private static double getDisplayHeight() {
        if (displayHeight == null) {
            Display display = ((WindowManager) Application.get().getSystemService(Application.WINDOW_SERVICE)).getDefaultDisplay(); 
        	displayHeight = Double.valueOf(display.getHeight());
        }
		return displayHeight;
    }
    
    private static double getDisplayWidth() {
        if (displayWidth == null) {
            Display display = ((WindowManager) Application.get().getSystemService(Application.WINDOW_SERVICE)).getDefaultDisplay();
        	displayWidth = Double.valueOf(display.getWidth());
        }
    	return displayWidth;
    }
    
    public static Bitmap download(String url) throws Exception {
        InputStream is = null;
        int iHeight = 0;
        int iWidth = 0;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.setUseCaches(true);
            conn.connect();
            is = new BufferedInputStream(conn.getInputStream(), 8192);
            BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes only the header to fill outHeight and outWidth, without allocating pixels.
			options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
			iHeight = options.outHeight;
			iWidth = options.outWidth;
        } finally {
            IOUtils.closeQuietly(is);
        }

        // Sample size is the power of two at or above the larger image/screen ratio: its log2
        // rounded up. For example, an image 16 times the screen height gives log2 16 = 4, so
        // ratio 16. An image no larger than the screen gives a log of zero or below, so ratio 1
        // or a fraction that truncates to 0.
        double hRatio = iHeight / getDisplayHeight();
        double wRatio = iWidth / getDisplayWidth();
        // Example: an image 3000 high and 2000 wide on a 1920 by 1080 screen gives ratios 1.56 and
        // 1.85. log2 of 1.85 is about 0.89, which rounds up to 1, so ratio is 2 and each side is
        // halved.
        double max = Math.max(hRatio, wRatio);
        double log = Math.log(max) / Math.log(2);
        double ceil = Math.ceil(log);
        int potenz = (int) ceil;
        int ratio = (int) Math.pow(2, potenz);
		
        if (ratio > 1) {
        	Log.i("Found image ratio bigger than one. Scaling down to fit screen resolution.");
        }
        
        // A new connection is opened because the bounds pass consumed and closed the first stream.
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.setUseCaches(true);
            conn.connect();
            is = new BufferedInputStream(conn.getInputStream(), 8192);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Android decodes at full size when the sample size is 0 or 1.
			options.inSampleSize = ratio;
			return BitmapFactory.decodeStream(is, null, options);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

}
