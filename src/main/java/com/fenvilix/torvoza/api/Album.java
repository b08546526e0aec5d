package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.iterator.FileProviderFileIterable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Albums are stored in the user account and shared with a number of email
 * addresses, or can just be pseudo-folders.
 */
public class Album extends EntityBase implements Serializable, FileProvider {

	/**
	 * Permission assigned to an album.
	 */
	public enum Permission {
		/** Read-only permission */
		VIEW_DOWNLOAD("readonly"),
		/** Full permission to add and modify files. */
		FULL_ACCESS("upload");

		private String value;

		private Permission(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Type of Album
	 */
	public enum Type {
		RAW(0),

		/**
		 * A folder (file with {@link AbstractFile.TYPE#DIRECTORY} type)
		 */
		DIRECTORY(1), SLIDESHOW(10000),
		/**
		 * Represents a single file
		 */
		SINGLE_FILE(10001),
		/**
		 * Represents a shared printer.
		 */
		SHARED_PRINTER(10002);

		private final int value;

		private Type(int value) {
			this.value = value;
		}

		public static Type get(int value) {
			for (Type t : values()) {
				if (t.getValue() == value) {
					return t;
				}
			}
			TorvozaAPI.getLogger().log(Level.SEVERE,
					"Undefined album type: " + value);
			return RAW;
		}

		public int getValue() {
			return value;
		}

		public static Type getByFileType(AbstractFile.TYPE type) {
			return type.equals(AbstractFile.TYPE.DIRECTORY) ? DIRECTORY
					: type.equals(AbstractFile.TYPE.REGULAR) ? SINGLE_FILE : Type.SINGLE_FILE;
		}
	}

	private final String albumid;
	private final Type type;
	private final String ownerid;
	private final String name;
	private final int perms;
	private final String shareid;
	private final int secure;
	/** Emails the album is shared with */
	private List<String> emails;
	private TorvozaAPI session;
	private AbstractFile root;
	private boolean owner;

	protected Album(TorvozaAPI session, String albumid, int type,
			String ownerid, String name, int perms, String shareid, int secure) {
		this.session = session;
		this.albumid = albumid;
		// An unknown album type code is logged and stored as RAW.
		this.type = Type.get(type);
		this.ownerid = ownerid;
		this.name = name;
		this.perms = perms;
		this.shareid = shareid;
		this.secure = secure;

		// Worked out once at construction. Both ownerid and the session user must be non-null
		// here, or this throws NullPointerException.
		owner = ownerid.equals(session.getUser().getUserid());
	}

	public Iterable<AbstractFile> createFileIterable() {
		return new FileProviderFileIterable(this);
	}

	/**
	 * The root file represents the folder or file shared by this album.
	 * 
	 * @param root
	 *            The file to set as root.
	 */
	protected void setRoot(AbstractFile root) {
		this.root = root;
	}

	/**
	 * Removes this album.
	 * 
	 * @throws IOException
	 *             If there is an error reading or writing data to the server
	 * @throws TorvozaException
	 *             If there is an error in the torvoza servers.
	 */
	public void remove() throws IOException, TorvozaException {
		// The server delete runs first. If it throws, the album stays in the local owner list.
		AlbumHandler.deleteAlbum(session, albumid);

		// remove from list
		session.getUser().listOwnerAlbums().remove(this);
	}

	/**
	 * Gets the root file of the album.
	 * 
	 * @return Gets the file object representing the album or null.
	 */
	public AbstractFile getRoot() {
		return root;
	}

	/**
	 * Lists the files of the given album. Only files and folders in the
	 * current folder are returned (not deep).
	 * 
	 * @param service
	 *            The service to use to list the files it.
	 * @return The files in the album.
	 * @throws IOException
	 *             If there is an error reading the data from the server
	 * @throws TorvozaException
	 *             If there is an error in the torvoza servers.
	 */
	public FilesList listOwnerAlbumFiles(FileService service)
			throws IOException, TorvozaException {
		FilesList files;
		// When a root is set, the result is a one-element list and the server is not called.
		if (root != null) {
			// we need to return a list with the root folder as the only
			// element...
			files = new FilesList(1);
			files.add(root);
		} else {
			TorvozaAPI.getLogger().log(Level.WARNING,
					"Found owner album WITHOUT root: " + name);

			// without a root, the album files are listed from the server
			files = FileHandler.listAlbumFiles(session, service.getApiURL(),
					albumid, service);

		}

		return files;
	}

	/**
	 * Lists the files of the given album. Only files and folders in the
	 * current folder are returned (not deep).
	 * 
	 * @return The pseudofiles in the album.
	 * @throws IOException
	 *             If there is an error reading the data from the server
	 * @throws TorvozaException
	 *             If there is an error in the torvoza servers.
	 */
	public FilesList listSharedAlbumFiles() throws IOException,
			TorvozaException {
		FilesList files;
		if (root != null) {
			// we need to return a list with the root folder as the only
			// element...
			files = new FilesList(1);
			files.add(root);
		} else {
			TorvozaAPI.getLogger().log(Level.WARNING,
					"Found shared album WITHOUT root: " + name);

			// without a root, the shared album files are listed from the
			// server
			files = FileHandler.listSharedAlbumFiles(albumid, session);

		}
		return files;

	}

	public String getAlbumid() {
		return albumid;
	}

	public Type getType() {
		return type;
	}

	public String getOwnerid() {
		return ownerid;
	}

	public String getName() {
		return name;
	}

	public int getPerms() {
		return perms;
	}

	public String getShareid() {
		return shareid;
	}

	public int getSecure() {
		return secure;
	}

	/**
	 * Albums with the same albumid are equal whatever their other fields.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Album) {
			return ((Album) obj).albumid.equals(this.albumid);
		}
		return super.equals(obj);
	}

	public TorvozaAPI getSession() {
		return session;
	}

	/**
	 * States if the album is owned by the user of this session.
	 * 
	 * @return True if the album owner is the session user
	 */
	public boolean isOwner() {
		return owner;
	}

	/**
	 * Sets the list of people with whom the album is shared, effectively
	 * persisting any changes made.
	 * 
	 * @param updatedEmails
	 *            All the emails this function needs to save
	 * @param message
	 *            Message to display when sharing album
	 * @throws IOException
	 *             errors reading/writing data from the server
	 * @throws TorvozaException
	 *             General Torvoza errors
	 */
	public void saveShare(List<String> updatedEmails, String message)
			throws IOException, TorvozaException {
		// An empty list deletes the whole album rather than unsharing every address.
		if (updatedEmails.isEmpty()) {
			// if nothing selected, delete the album...
			remove();
		} else {
			List<String> addedEmails = new ArrayList<String>(updatedEmails);
			addedEmails.removeAll(listAlbumShares());
			if (!addedEmails.isEmpty()) {
				AlbumHandler.addAlbumShare(this, addedEmails, message);
			}

			List<String> deletedEmails = new ArrayList<String>(emails);
			deletedEmails.removeAll(updatedEmails);
			if (!deletedEmails.isEmpty()) {
				AlbumHandler.removeAlbumShare(this, deletedEmails);
			}
			// The cache now holds the caller's list itself, so later changes to that list change
			// what listAlbumShares returns.
			emails = updatedEmails;
		}
	}

	/**
	 * Removes the user associated to this session from this album.
	 * 
	 * @throws IOException
	 *             If there is an error reading/writing data to the server
	 * @throws TorvozaException
	 *             General Torvoza errors
	 */
	public void removeMe() throws IOException, TorvozaException {
		// The shared list is updated locally before any server call, and one removal request is
		// sent per address of the user.
		List<User.Email> emails = session.getUser().getEmails();
		session.getUser().listSharedAlbums().remove(this);

		for (User.Email email : emails) {
			AlbumHandler.removeAlbumShare(this, Arrays.asList(email
					.getAddress()));
		}
	}

	/**
	 * List the emails of all users with whom this album has been shared.
	 * 
	 * @return The emails with which this album has been shared.
	 * @throws IOException
	 *             errors reading/writing data from the server
	 * @throws TorvozaException
	 *             General Torvoza errors
	 */
	public List<String> listAlbumShares() throws IOException, TorvozaException {
		// A null list means not fetched yet. Once filled, it is only replaced by saveShare and is
		// never fetched again.
		if (emails == null) {
			emails = AlbumHandler.listAlbumShares(albumid, session);
		}
		return emails;
	}

	/**
	 * Owned albums also take the shared-album path here, not listOwnerAlbumFiles.
	 */
	@Override
	public FilesList listFiles(Integer offset, Integer maxc,
			SearchCriteria searchcrit, SortCriteria sortcrit)
			throws IOException, TorvozaException {
		// paging, search and sort arguments are ignored
		return listSharedAlbumFiles();
	}

	/**
	 * Albums do not support paging; they are always fully refreshed.
	 */
	@Override
	public boolean requiresFullRefresh() {
		return true;
	}

	@Override
	public String toString() {
		return "name:" + this.name + "; id: " + this.albumid;
	}
}
