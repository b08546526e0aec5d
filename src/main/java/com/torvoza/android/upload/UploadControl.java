/*
 * Contract for starting a file's upload into an entity and for cancelling it by file.
 */
package com.torvoza.android.upload;

import com.fenvilix.torvoza.api.Entity;

import java.io.File;

public interface UploadControl {

	public void upload(Entity entity, File file);

	public void cancel(File file);
}
