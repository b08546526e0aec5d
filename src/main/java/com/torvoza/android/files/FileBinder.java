/*
 * Fills one row of a file list. The main icon comes from ImageMatcher, and badges mark shared
 * files, album-backed files and public links. The row shows the file name and a second line with
 * the short modification date and time, prefixed by a readable size for anything that is not a
 * directory.
 */
package com.torvoza.android.files;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.OwnerFile;
import com.fenvilix.torvoza.api.SharedFile;
import com.torvoza.android.Application;
import com.torvoza.android.R;
import com.torvoza.android.list2.ListItemBinder;
import com.torvoza.android.util.MemSize;

import java.text.DateFormat;
import java.util.Date;

public class FileBinder extends ListItemBinder<AbstractFile> {
	
	@Override
	protected void bindMainImage(ImageView view) {
		view.setImageResource(ImageMatcher.getMatch(get()));
	}
	
	@Override
	protected void bindOverlayImage(ImageView view) {
		// Shared files get the share badge. Any other file is cast to OwnerFile and shows the
		// collaborate badge only when it has an album.
		if (get() instanceof SharedFile) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.share);
		} else {
            OwnerFile f = (OwnerFile) get();
            if (f.getAsAlbum() != null) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.collaborate);
            } else {
                view.setVisibility(View.GONE);
            }
		}
	}
	
	@Override
	protected void bindOverlayImageLeft(ImageView view) {
		// Checking the type first means non-owner files never show the link badge.
		if (get() instanceof OwnerFile && ((OwnerFile)get()).isPublicLinkEnabled()) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(R.drawable.send);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void bindPrimaryText(TextView view) {
		view.setText(get().getName());
	}
	
	@Override
	protected void bindSecondaryText(TextView view) {
		// getModificationTime is treated as milliseconds since the epoch, which is what Date
		// expects.
		Date date = new Date(get().getModificationTime());
		String text = Application.get().getString(R.string.modified_at, 
				DateFormat.getDateInstance(DateFormat.SHORT).format(date),
				DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
		if (!get().isDirectory(true)) {
			MemSize size = MemSize.Unit.B.create(get().getSize());
			// The result reads "<size> - <modified text>", with the byte count scaled to its
			// highest readable unit.
			text = size.convertToHighestHumanReadableForm().toString() + " - " + text;
		}
		view.setText(text);
	}
}
