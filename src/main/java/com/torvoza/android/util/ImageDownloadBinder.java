/*
 * List binder that loads each item's image asynchronously and shows it in the row's
 * list_item_image view. Each binder owns its own DrawableDownloader, so its queue and workers are
 * not shared with other binders. A failed download delivers null, which clears the image.
 */
package com.torvoza.android.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.R;
import com.torvoza.android.list2.BackgroundBinder;
import com.torvoza.android.list2.ListDataAdapter;

public abstract class ImageDownloadBinder<T> extends BackgroundBinder<T, Bitmap> {

    private DrawableDownloader drawableDownloader = new DrawableDownloader();
    
    public ImageDownloadBinder(ListDataAdapter<T> listAdapter) {
        super(listAdapter);
    }

    @Override
    protected void convertAsync(T t, Observer<Bitmap> observer) {
        drawableDownloader.executeAsync(getImageUrl(t), observer);
    }

    @Override
    protected void bindConverted(Bitmap result, View view) {
        ImageView iv = (ImageView) view.findViewById(R.id.list_item_image);
        iv.setImageBitmap(result);
    }

    protected abstract String getImageUrl(T t);
}
