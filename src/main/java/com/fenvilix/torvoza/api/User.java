/*
 * Describes a signed-in account: its identity and e-mail addresses, queries for its services,
 * devices, albums, printers and public links, and registration of a device token. UserImpl answers
 * each query with a fresh request, and UserCached keeps the results. The nested Email class is an
 * immutable record of one address and its flags.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.FileId;
import com.fenvilix.torvoza.api.printing.Printer;
import com.fenvilix.torvoza.api.printing.PrinterService;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface User {

	/**
	 * UserImpl leaves this empty, and UserCached uses it to preload its caches.
	 */
	public abstract void init();

	public abstract String getScreenName();

	public abstract String getEmail();

	public abstract List<Email> getEmails();

	public abstract String getUserid();

	public abstract List<FileService> listServices() throws IOException,
			TorvozaException;	
	
	
	public abstract List<PrinterService> listPrintingServices() throws IOException,
			TorvozaException;

	public abstract List<Device> listDevices() throws IOException,
			TorvozaException;

	public abstract List<Album> listOwnerAlbums() throws IOException,
			TorvozaException;

	public abstract List<Album> listSharedAlbums() throws IOException,
			TorvozaException;

	/**
	 * true selects the shared-album request and false the owner-album request in UserImpl.
	 */
	public abstract List<Album> listAlbums(Boolean shared) throws IOException,
			TorvozaException;

	public abstract Collection<Printer> getPrinters() throws IOException,
			TorvozaException;

	/**
	 * UserImpl returns null, not an exception, when no album has the given name.
	 */
	public abstract Album getAlbumByName(Boolean shared, String name)
			throws IOException, TorvozaException;

	/**
	 * UserImpl throws NoSuchServiceException when no service has exactly this name.
	 */
	public abstract FileService getServiceByName(String servicename)
			throws IOException, TorvozaException;

	public void registerDevice(String device) throws IOException, TorvozaException;
	
	public abstract List<FileId> listPublicLinks() throws IOException,
	TorvozaException;


	/**
	 * Being declared inside an interface, this class is implicitly public and static, so it can be
	 * created without a User instance.
	 */
	public class Email implements Serializable {
		private final String address;
		private final boolean isDefault;
		private final boolean isValidated;

		public Email(String address, boolean isDefault, boolean isValidated) {
			this.address = address;
			this.isDefault = isDefault;
			this.isValidated = isValidated;
		}
		
		public String getAddress() {
			return address;
		}

		public boolean isDefault() {
			return isDefault;
		}
		
		public boolean isValidated() {
			return isValidated;
		}
	}
}
