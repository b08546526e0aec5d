/*
 * Gives the drawable id used as a file's icon. Directories always get the folder icon, and any
 * other file is looked up by category in a static table filled once when the class loads.
 */
package com.torvoza.android.files;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.AbstractFile.Category;
import com.torvoza.android.R;

import java.util.HashMap;
import java.util.Map;

public class ImageMatcher {

	private static Map<Category, Integer> imageMap = new HashMap<Category, Integer>();

	static {
		imageMap.put(Category.Archive, R.drawable.mime_archive_2x);
		imageMap.put(Category.Excel, R.drawable.mime_excel_2x);
		imageMap.put(Category.Image, R.drawable.image);
		imageMap.put(Category.Music, R.drawable.mime_music_2x);
		imageMap.put(Category.Pdf, R.drawable.mime_pdf_2x);
		imageMap.put(Category.PowerPoint, R.drawable.mime_powerpoint_2x);
		imageMap.put(Category.Sound, R.drawable.mime_sound_2x);
		imageMap.put(Category.Text, R.drawable.mime_text_2x);
		imageMap.put(Category.Unknown, R.drawable.unknown2);
		imageMap.put(Category.Video, R.drawable.mime_movie_2x);
		imageMap.put(Category.Word, R.drawable.mime_word_2x);
	}

	public static int getMatch(final AbstractFile file) {
		// The directory check comes first, so a directory's category is never consulted.
		if (file.isDirectory(true)) {
			return R.drawable.mime_folder_2x;
		} else {
			return imageMap.get(file.getCategory());			
		}
	}
}
