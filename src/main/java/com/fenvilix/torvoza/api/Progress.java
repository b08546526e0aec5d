/*
 * Snapshot of a long-running operation's progress, tied to a file and a progress id. isDone
 * refreshes the snapshot by asking the file for a new Progress with the same id and copying its
 * counters in. The getters therefore report values from the latest isDone call, or from
 * construction, and never contact the server themselves.
 */
package com.fenvilix.torvoza.api;

import java.io.IOException;

public class Progress {

	private AbstractFile file;
	private String progressid;
	private int fileindex;
	private int filecount;
	private String name;
	private long offset;
	private long length;
	private long copiedsize;
	private long totalsize;
	private boolean done;

	protected Progress(String progressid, AbstractFile file, int fileindex, int filecount, String name, long offset,
			long length, long copiedsize, long totalsize, boolean done) {
		this.progressid = progressid;
		this.file = file;
		this.fileindex = fileindex;
		this.filecount = filecount;
		this.name = name;
		this.offset = offset;
		this.length = length;
		this.copiedsize = copiedsize;
		this.totalsize = totalsize;
		this.done = done;
	}

	public boolean isDone() throws IOException, TorvozaException {
		// Each call makes a request; name, file and progressid keep their original values because
		// copyValues skips them.
		copyValues(file.getProgress(progressid));
		return done;
	}

	private void copyValues(Progress progress) {
		this.fileindex = progress.fileindex;
		this.filecount = progress.filecount;
		this.offset = progress.offset;
		this.length = progress.length;
		this.copiedsize = progress.copiedsize;
		this.totalsize = progress.totalsize;
		this.done = progress.done;
		// Logged at INFO, so it appears only once the level is lowered from its SEVERE default,
		// e.g. through TorvozaAPI.setLoggerLevel.
		TorvozaAPI.getLogger().info("Copy progress: " + fileindex + "," + filecount + "," + offset + "," + length + "," + copiedsize + "," + totalsize + "," + done);
	}

	public String getName() {
		return name;
	}

	public int getFileindex() {
		return fileindex;
	}

	public int getFilecount() {
		return filecount;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public long getCopiedsize() {
		return copiedsize;
	}

	public long getTotalsize() {
		return totalsize;
	}
}
