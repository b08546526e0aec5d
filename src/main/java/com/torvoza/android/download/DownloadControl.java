/*
 * Lets callers start a download or cancel one, identified by its target file.
 */
package com.torvoza.android.download;

import com.fenvilix.torvoza.api.AbstractFile;

import java.io.File;

public interface DownloadControl {
    void download(AbstractFile file);
    void cancel(File file);
}
