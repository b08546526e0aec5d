/*
 * Holds one option as three resource ids: label, explanation and image. The nested binder turns an
 * option into a list row that shows the label and image and hides the secondary line.
 */
package com.torvoza.android.files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvoza.android.list2.ListItemBinder;

public class FileOption {
	private int textRes;
	private int explanationRes;
	private int imageRes;
	
	public FileOption(int textRes, int explanationRes, int imageRes) {
		this.textRes = textRes;
		this.explanationRes = explanationRes;
		this.imageRes = imageRes;
	}
	
	public int getTextRes() {
		return textRes;
	}
	
	public int getExplanationRes() {
		return explanationRes;
	}
	
	public int getImageRes() {
		return imageRes;
	}
	
	public static class FileOptionsBinder extends ListItemBinder<FileOption> {

		@Override
		protected void bindSecondaryText(TextView secondaryText) {
			secondaryText.setVisibility(View.GONE);
		}
		
		@Override
		protected void bindPrimaryText(TextView primaryText) {
			// Reads the outer class's private fields directly, which a nested class is allowed to
			// do.
			primaryText.setText(get().textRes);
		}
		
		@Override
		protected void bindMainImage(ImageView mainImage) {
			mainImage.setImageResource(get().imageRes);
		}

		@Override
		public void bind(View view) {
			super.bind(view);
		}
		
		
	}
}
