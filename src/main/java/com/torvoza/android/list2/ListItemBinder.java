/*
 * Binder for the standard list row. bind(View) looks up the main image, the two overlay images,
 * the primary and secondary texts and the action image by id. It hands each one to a hook that
 * does nothing unless a subclass overrides it. Subclasses read the current item with get and
 * override only the parts they fill.
 */
package com.torvoza.android.list2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvoza.android.R;

public abstract class ListItemBinder<T> extends BinderBase<T> {
    protected void bindPrimaryText(TextView textView) {
    }

    protected void bindSecondaryText(TextView textView) {
    }

    protected void bindMainImage(ImageView mainImageView) {
    }

    protected void bindOverlayImage(ImageView overlayImage) {

    }

    protected void bindOverlayImageLeft(ImageView overlayImage) {
    }

    protected void bindActionImage(ImageView actionImage) {

    }

    @Override
    public void bind(View view) {
        // findViewById returns null when the row lacks that id, so an overridden hook gets null
        // for any view its layout omits.
        ImageView mainImageView = (ImageView) view.findViewById(R.id.list_item_image);
        bindMainImage(mainImageView);

        ImageView overlayImage = (ImageView) view.findViewById(R.id.list_item_overlay);
        bindOverlayImage(overlayImage);

        ImageView overlayImageLeft = (ImageView) view.findViewById(R.id.list_item_overlay_left);
        bindOverlayImageLeft(overlayImageLeft);

        TextView primaryText = (TextView) view.findViewById(R.id.list_item_primary);
        bindPrimaryText(primaryText);

        TextView secondaryText = (TextView) view.findViewById(R.id.list_item_secondary);
        bindSecondaryText(secondaryText);

        ImageView actionImage = (ImageView) view.findViewById(R.id.list_item_action);
        bindActionImage(actionImage);
    }
}
