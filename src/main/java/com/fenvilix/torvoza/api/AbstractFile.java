package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.FileId;
import com.fenvilix.torvoza.api.iterator.FileProviderFileIterable;
import com.fenvilix.torvoza.api.printing.PrinterService;
import com.fenvilix.torvoza.api.printing.PrintingOptions;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * This represents a remote regular, directory or special (image by month) file
 * or folder.
 */
public abstract class AbstractFile implements FileProvider, Entity {
	protected final long size;
	protected final long modificationTime;
	protected final TYPE type;
	protected final String fileid;
	protected final String filename;
	protected final String name;
	protected final String mimetype;
	private final Category category;

	protected final long xcstamp;

	protected final long mdstamp;

	protected final String stream;

	protected final String streamtype;

	protected final long origtime;

	protected final String parentid;

	protected final String livestream;

	protected final String flvstream;

	protected final String preview;

	protected final long tnstamp;

	protected final String thumbnail;
	protected final long creationTime;
	protected final TorvozaAPI session;

	/**
	 * The category is worked out once here from the mimetype and cannot change afterwards. A null
	 * or unlisted mimetype gives Unknown.
	 */
	protected AbstractFile(long size, long modificationTime, TYPE type,
			String fileid, String filename, String name, String mimetype,
			long xcstamp, long mdstamp, String stream, String streamtype,
			long origtime, String parentid, String livestream,
			String flvstream, String preview, long tnstamp, String thumbnail,
			long creationTime, TorvozaAPI session) {
		this.size = size;
		this.modificationTime = modificationTime;
		this.type = type;
		this.fileid = fileid;
		this.filename = filename;
		this.name = name;
		this.mimetype = mimetype;
		// gets the category of the file
		category = Category.parse(mimetype, filename);
		this.xcstamp = xcstamp;
		this.mdstamp = mdstamp;
		this.stream = stream;
		this.streamtype = streamtype;
		this.origtime = origtime;
		this.parentid = parentid;
		this.livestream = livestream;
		this.flvstream = flvstream;
		this.preview = preview;
		this.tnstamp = tnstamp;
		this.thumbnail = thumbnail;
		this.creationTime = creationTime;
		this.session = session;
	}

	public String toString() {
		return filename + " [size:" + size + "][type:" + type + "] [id:"
				+ fileid + "]";
	}

	public boolean isDirectory(boolean includeVirtual) {
		return type.isDirectory(includeVirtual);
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return fileid;
	}

	public String getMimetype() {
		return mimetype;
	}

	public Category getCategory() {
		return category;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public long getSize() {
		return size;
	}

	public TYPE getType() {
		return type;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * Includes filename.
	 */
	public String getFilenameUrl() {
		// No separator is added between the base and the id. With base B, id 42 and filename
		// a.jpg, this gives B + "42/a.jpg", so B must end with its own separator.
		return getFilesServiceUrl() + fileid + "/" + this.filename;
	}

	public String getFileUrl() {
		return getFilesServiceUrl() + fileid;
	}

	/**
	 * If has stream, returns url, otherwise null.
	 * 
	 * @return non-localized url for the file
	 */
	public String getStreamUrl() {
		// A null or empty stream both mean no stream. The caller gets null, never the bare base
		// URL.
		if (stream == null || stream.equals(""))
			return null;
		return getFilesServiceUrl() + stream;
	}

	/**
	 * If has hls stream, returns url, otherwise null.
	 * 
	 * @return non-localized url for the hls live streaming video file
	 */
	public String getHlsUrl() {
		if (livestream == null || livestream.equals(""))
			return null;
		return getFilesServiceUrl() + livestream;
	}

	/**
	 * If has flv stream, returns url, otherwise null.
	 * 
	 * @return non-localized url for the flv live streaming video file
	 */
	public String getFlvUrl() {
		if (flvstream == null || flvstream.equals(""))
			return null;
		return getFilesServiceUrl() + flvstream;
	}

	/**
	 * True if the stream type of this file marks it as a preview.
	 * 
	 * @see #getPreviewUrl
	 * @return True if the stream type is "10".
	 */
	public boolean isPreview() {
		// A null stream type is never a preview.
		return streamtype != null && streamtype.equals("10");
	}

	/**
	 * @return The file id of the parent folder
	 */
	public String getParentId() {
		return parentid;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getOrigtime() {
		return origtime;
	}

	/**
	 * A jpeg preview file (You should call java.net.URL.openStream() to start
	 * downloading).
	 * 
	 * @return The name of a jpeg preview thumbnail for this file.
	 */
	public String getPreview() {
		return preview;
	}

	/**
	 * If has preview, returns url, otherwise null.
	 * 
	 * @return the url for the file preview
	 */
	public String getPreviewUrl() {
		if (preview == null || preview.equals(""))
			return null;
		return getFilesServiceUrl() + preview;
	}

	/**
	 * A jpeg thumbnail file (You should call java.net.URL.openStream() to start
	 * downloading).
	 * 
	 * @return The name of a jpeg thumbnail for this file.
	 */
	public String getThumbnail() {
		return thumbnail;
	}

	/**
	 * If has thumbnail, returns url, otherwise null.
	 * 
	 * @return the url for the file thumbnail
	 */
	public String getThumbnailUrl() {
		if (thumbnail == null || thumbnail.equals(""))
			return null;
		return getFilesServiceUrl() + thumbnail;
	}

	public TorvozaAPI getSession() {
		return session;
	}

	/**
	 * 
	 * @param fileService
	 *            Print service
	 * @param printingOptions
	 *            Options supported by the torvoza device to send to the
	 *            printing service.
	 * @throws IOException
	 *             Errors during accessing the data
	 * @throws TorvozaException
	 *             General API errors
	 */
	public void print(PrinterService fileService,
			PrintingOptions printingOptions) throws IOException,
			TorvozaException {
		fileService.print(this, printingOptions);
	}

	/**
	 * True if can be potentially printed.
	 * 
	 * @return True if can be potentially printed.
	 */
	public boolean isPrintable() {
		return this.category.isPrintable();
	}

	/**
	 * Video files can only be played if the device has a paid license. Music
	 * and sound files can be played without a paid license only when the
	 * service is on the local network. Other files are always allowed.
	 * 
	 * @return True if you are allowed to play this file, false otherwise.
	 */
	public boolean allowToPlay() {
		// Starts as allowed, so any category other than Music, Sound or Video is always playable.
		boolean canPlay = true;
		try {
			if (Category.Music.equals(this.category)
					|| Category.Sound.equals(this.category)) {
				// without a paid license audio is only allowed on the local
				// network
				if (!this.getDevice().isPayedLicense()
						&& !this.getService().isOnlan()) {
					canPlay = false;
				}
			} else if (Category.Video.equals(this.category)) {
				canPlay = getDevice().isPayedLicense();
			}
		} catch (Exception e) {
			TorvozaAPI
					.getLogger()
					.log(Level.SEVERE,
							"Error getting device when testing if a file is allowed to be played. Allowing to play...",
							e);
			canPlay = true;
		}
		return canPlay;
	}

	/**
	 * Gets the device holding this file.
	 * 
	 * @return the {@link Device}
	 * @throws IOException
	 *             If there is an error reading/writing data from the server
	 * @throws TorvozaException
	 *             If there is an error in the torvoza system.
	 */
	protected abstract Device getDevice() throws IOException, TorvozaException;

	/**
	 * Only allowToPlay uses this here, to check whether the service is on the local network.
	 */
	protected abstract FileService getService() throws IOException,
			TorvozaException;

	/**
	 * Used for building links to download files and showing streams, previews
	 * and thumbnails.
	 */
	protected abstract String getFilesServiceUrl();

	/**
	 * Use to check the progress of an operation such as a file copy to another
	 * device.
	 * 
	 * @param progressId
	 *            The progress id of the operation you want to check on.
	 * @return A {@link Progress} object.
	 * @throws IOException
	 *             If there is an error with the internet connection
	 * @throws TorvozaException
	 *             if there is an error in the torvoza servers.
	 */
	public abstract Progress getProgress(String progressId) throws IOException,
			TorvozaException;

	public abstract String getServiceId();

	public abstract String getDeviceId();

	/**
	 * @return The URL for REST calls
	 */
	public abstract URL getApiURL();

	/**
	 * Lists the albums this file may belong to.
	 */
	protected abstract List<Album> listAlbums() throws IOException,
			TorvozaException;

	/**
	 * Lists all the files at once.
	 */
	public abstract FilesList listAllFiles() throws IOException,
			TorvozaException;

	@Override
	public abstract FilesList listFiles(Integer offset, Integer maxc,
			SearchCriteria searchcrit, SortCriteria sortcrit)
			throws IOException, TorvozaException;

	/**
	 * Copy the current file into the folder represented by the passed file.
	 * 
	 * @param file
	 *            The folder or file to copy the file to.
	 * @return The progress id of the copy operation
	 * @throws IOException
	 *             If there is an error uploading a file to a torvoza device.
	 * @throws TorvozaException
	 *             If there is an API error
	 **/
	public abstract String copyFile(AbstractFile file) throws IOException,
			TorvozaException;

	/**
	 * Create a subfolder in the current file's folder.
	 * 
	 * @param subfolderName
	 *            The name of the subfolder to be created.
	 * @param type
	 *            A valid File.TYPE.DIRECTORY,RAW or SYMBOLIC LINK
	 * @return a File instance
	 * @throws IOException
	 *             If there is connection error when creating the file.
	 * @throws TorvozaException
	 *             If there is an API error when creating the folder.
	 */
	public abstract AbstractFile createFile(String subfolderName, TYPE type)
			throws IOException, TorvozaException;

	protected abstract AbstractFile createFile(String name, String fileId,
			TYPE type) throws IOException, TorvozaException;

	/**
	 * Move the current file into the folder represented by the passed file.
	 * 
	 * @param file2
	 *            A File.TYPE.DIRECTORY
	 * @return File instance
	 * @throws IOException
	 *             If there is an error when sending the request to the pogopugs
	 *             API
	 * @throws TorvozaException
	 *             If there is an error in the torvoza API
	 */
	public abstract AbstractFile move(AbstractFile file2) throws IOException,
			TorvozaException;

	/**
	 * Move the current file into the folder represented by the passed file and
	 * rename the file to the specified name.
	 * 
	 * @param file2
	 *            A File.TYPE.DIRECTORY
	 * @param newName
	 *            The new name of the file
	 * @return File instance
	 * @throws IOException
	 *             If there is an error when sending the request to the pogopugs
	 *             API
	 * @throws TorvozaException
	 *             If there is an error in the torvoza API
	 */
	public abstract AbstractFile move(AbstractFile file2, String newName)
			throws IOException, TorvozaException;

	/**
	 * Remove the current file.
	 * 
	 * @throws IOException
	 *             If there is an error when sending the request to the pogopugs
	 *             API
	 * @throws TorvozaException
	 *             If there is an error in the torvoza API
	 */
	public abstract void removeFile() throws IOException, TorvozaException;

	/**
	 * Rename the current file.
	 * 
	 * @param name
	 *            The new name of the file.
	 * @return The renamed File instance
	 * @throws TorvozaException
	 *             If there is an error in the torvoza API
	 * @throws IOException
	 *             If there is an error when sending the request to the pogopugs
	 *             API
	 */
	public abstract AbstractFile rename(String name) throws IOException,
			TorvozaException;

	/**
	 * Some interesting categories
	 */
	public enum Category {
		Unknown,
		Sound,
		/** Music files */
		Music,
		/** Videos */
		Video,
		Image(true),
		/** Text Document */
		Text(true),
		/** PDF document */
		Pdf(true),
		/** Archive (zip) */
		Archive,
		/** Word document (doc, docx, rtf) */
		Word(true),
		/** Excel document (xls, xlsx) */
		Excel(true),
		/** Powerpoint document (ppt, pptx) */
		PowerPoint(true);

		/**
		 * Filled once by the static block below and never written again. Enum constants are
		 * created before this block runs, so the values it stores already exist.
		 */
		private static Map<String, Category> mimeTypes;
		static {
			mimeTypes = new HashMap<String, Category>();
			mimeTypes.put("audio/x-ms-wma", Sound);
			mimeTypes.put("audio/x-wav", Sound);
			mimeTypes.put("audio/aacp", Sound);
			mimeTypes.put("audio/mpg", Music);
			mimeTypes.put("audio/mpeg", Music);
			mimeTypes.put("audio/mp3", Music);
			mimeTypes.put("audio/mp4", Music);
			mimeTypes.put("audio/mp4a-latm", Music);
			mimeTypes.put("audio/aac", Music);
			mimeTypes.put("video/mpeg", Video);
			mimeTypes.put("video/3gpp", Video);
			mimeTypes.put("video/x-ms-wmv", Video);
			mimeTypes.put("video/quicktime", Video);
			mimeTypes.put("video/mp4", Video);
			mimeTypes.put("video/x-m4v", Video);
			mimeTypes.put("video/MP2T", Video); // MPEG-2 transport stream
			mimeTypes.put("video/avi", Video);
			mimeTypes.put("image/jpeg", Image);
			mimeTypes.put("image/png", Image);

			mimeTypes.put("image/gif", Image);
			mimeTypes.put("image/bmp", Image);
			mimeTypes.put("image/vnd.microsoft.icon", Image);
			mimeTypes.put("text/plain", Text);
			mimeTypes.put("text/html", Text);
			mimeTypes.put("text/css", Text);
			mimeTypes.put("text/javascript", Text);
			mimeTypes.put("application/pdf", Pdf);
			mimeTypes.put("application/zip", Archive);
			mimeTypes.put("application/x-zip-compressed", Archive);
			mimeTypes.put("application/vnd.ms-excel", Excel);
			mimeTypes
					.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
							Excel);
			mimeTypes.put("application/vnd.ms-powerpoint", PowerPoint);
			mimeTypes
					.put("application/vnd.openxmlformats-officedocument.presentationml.presentation",
							PowerPoint);
			mimeTypes.put("application/msword", Word);
			mimeTypes.put("application/rtf", Word);
			mimeTypes
					.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
							Word);
		}

		/**
		 * Constants declared without an argument go through the no-arg constructor and are not
		 * printable. These are Unknown, Sound, Music, Video and Archive.
		 */
		private boolean isPrintable;

		Category() {
			this(false);
		}

		Category(boolean isPrintable) {
			this.isPrintable = isPrintable;
		}

		/**
		 * The lookup is exact and case-sensitive. "video/MP2T" maps to Video, but "video/mp2t"
		 * falls through to Unknown.
		 */
		public static Category parse(String mimetype, String filename) {
			// only the mimetype is used; filename is ignored
			Category category = mimeTypes.get(mimetype);
			if (category == null) {
				category = Unknown;
			}
			return category;
		}

		/**
		 * True if can be potentially printed.
		 * 
		 * @return True if can be potentially printed.
		 */
		public boolean isPrintable() {
			return isPrintable;
		}
	}

	public enum TYPE {
		/**
		 * The numbers are the codes matched by get(int). They must stay unique, because get
		 * returns the first constant with an equal value.
		 */
		REGULAR(0), DIRECTORY(1), EXTRA_STREAM(2), SYMBOLIC_LINK(3), ALBUM(10), ARTIST(
				11), GENRE(12), IMAGES_BY_MONTH(20), VIDEOS_BY_MONTH(30);

		private final int value;

		private TYPE(int value) {
			this.value = value;
		}

		/**
		 * An unknown code is logged at SEVERE and read as REGULAR instead of throwing. For
		 * example, get(4) returns REGULAR.
		 */
		public static TYPE get(int value) {
			for (TYPE t : values()) {
				if (t.getValue() == value) {
					return t;
				}
			}
			TorvozaAPI.getLogger().log(Level.SEVERE,
					"Undefined file type: " + value);
			return REGULAR;
		}

		public int getValue() {
			return value;
		}

		/**
		 * DIRECTORY is a directory either way. The album, artist, genre and by-month kinds count
		 * only when includeVirtual is true. REGULAR, EXTRA_STREAM and SYMBOLIC_LINK never count.
		 */
		public boolean isDirectory(boolean includeVirtual) {
			boolean result;
			if (this.equals(DIRECTORY)) {
				result = true;
			} else if (!includeVirtual) {
				result = false;
			} else {
				// only selected values are virtual directories
				switch (this) {
				case ALBUM:
				case ARTIST:
				case GENRE:
				case IMAGES_BY_MONTH:
				case VIDEOS_BY_MONTH:
					result = true;
					break;
				default:
					result = false;
				}
			}
			return result;
		}
	}

	/**
	 * Create a collection that iterates through pages of '
	 * {@link AbstractFile}'. The collection does not load anything until you
	 * start iterating over it. Note you should NOT modify the underlying file
	 * system while iterating over the collection. This method is preferred over
	 * {@link #listAllFiles()} to prevent unnecessary consumption of server and
	 * client resources when retrieving a large number of items.
	 * 
	 * @return Iterable collection
	 */
	public Iterable<AbstractFile> createFileIterable() {
		// Nothing is fetched here; pages are loaded only once iteration starts.
		return new FileProviderFileIterable(this);
	}

	/**
	 * Get the album whose root is this same file, or null.
	 * 
	 * @return Returns the album whose root is this same file, or null.
	 */
	public Album getAsAlbum() {
		// Any failure, whether in listing albums or reading ids, is logged at WARNING and ends as
		// null, the same result as no match.
		try {
			// Optimization opportunity. This function requires reading all the
			// albums.
			List<Album> listAlbums = this.listAlbums();
			for (Album album : listAlbums) {
				AbstractFile root = album.getRoot();
				// Albums without a root are skipped. A match needs both the service id and the
				// file id to be equal.
				if (root != null && this.getServiceId().equals(
						root.getServiceId())
						&& this.getId().equals(root.getId())) {
					return album;
				}
			}
		} catch (Exception e) {
			TorvozaAPI.getLogger().log(Level.WARNING,
					"Failed gettting file as album", e);
		}
		return null;
	}

	/**
	 * Transforms this file to a file id.
	 * 
	 * @return Transforms this file to a file id.
	 */
	public FileId getAsFileId() {
		// The device and service ids come from the subclass, so two files with the same fileid on
		// different services give different FileIds.
		return new FileId(this.fileid, this.getServiceId(), this.getDeviceId());
	}
}
