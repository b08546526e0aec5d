/*
 * Decodes an image file into a Bitmap as a CancelableTask, so another thread can stop a slow
 * decode by closing the stream that BitmapFactory is reading.
 */
package com.torvoza.android.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvilix.torvoza.api.utils.CancelableTask;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.io.IOUtils;

/**
 * 
 * Bitmap decoder that can be cancelled by closing its input stream.
 *
 */
public class ImageDecoder extends CancelableTask {
	private FileInputStream stream;
	private File file;
	private Bitmap bm;

	public ImageDecoder(File file){
		this.file = file;
	}
	
	public Bitmap decode() throws Exception{
		runUnsafe();
		// Null when BitmapFactory cannot decode the stream.
		return bm;
	}
	
	@Override
	protected void runImpl() throws Exception {
		stream = new FileInputStream(file.getAbsolutePath());
		try {
			bm = BitmapFactory.decodeStream(stream, null, null);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	@Override
	protected void cancelImpl() {
		IOUtils.closeQuietly(stream);
	}

}
