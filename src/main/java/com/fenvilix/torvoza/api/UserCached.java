/*
 * Caches each list query of UserImpl on first use and keeps it until invalidate() clears it. A
 * failed load is logged and replaced by an empty list, which is cached too, so it is not retried
 * until invalidate. init() preloads services, owner albums, shared albums and public links on four
 * threads and blocks until all four have finished. Because the superclass builds services from
 * listDevices(), loading services also fills the device cache.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.entity.FileId;
import com.fenvilix.torvoza.api.printing.PrinterService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

public class UserCached extends UserImpl {
	
	/**
	 * Each of these fields is null while its data is not loaded.
	 */
	private List<Device> devices = null;
	private List<FileService> services = null;
	private List<PrinterService> printerServices = null;
	/**
	 * Keyed by the shared flag; the map is synchronized because init's album loaders write to it
	 * from two threads at once.
	 */
	private Map<Boolean, List<Album>> albums = Collections.synchronizedMap(new HashMap<Boolean, List<Album>>());
	private List<FileId> publicLinks = null;
	
	protected UserCached(String userid, String screenName, String email, TorvozaAPI session) {
		super(userid, screenName, email, session);
	}
	
	@Override
	public List<Device> listDevices() {
		if (devices == null) {
			try {
				// Any exception leaves an empty list cached here instead of propagating.
				devices = super.listDevices();
			} catch (Exception e) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Error listing devices", e);
				devices = new LinkedList<Device>();
			}
		}
		return devices;
	}

	@Override
	public List<FileService> listServices() {
		if (services == null) {
			try {
				// super.listServices calls listDevices(), which dispatches to this class, so the
				// device cache is reused or filled as a side effect.
				services = super.listServices();
			} catch (Exception e) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Error listing services", e);
				services = new LinkedList<FileService>();
			}
		}
		return services;
	}
	
	@Override
	public List<PrinterService> listPrintingServices() {
		if (printerServices == null) {
			try {
				printerServices = super.listPrintingServices();
			} catch (Exception e) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Error listing printing services", e);
				printerServices = new LinkedList<PrinterService>();
			}
		}
		return printerServices;
	}


	void refreshListAlbums(boolean shared) {
		// Mapping the flag to null makes listAlbums fetch it again; init then reloads that entry,
		// while services and public links come from their caches if already loaded.
		this.albums.put(shared, null);
		init();
	}
	
	@Override
	public List<Album> listAlbums(Boolean shared) {
		// This local variable shadows the albums map field.
		List<Album> albums = this.albums.get(shared);
		if (albums == null) {
			try {
				albums = super.listAlbums(shared);
			} catch (Exception e) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Error listing albums", e);
				albums = new LinkedList<Album>();
			}
			// Stored even when it is the empty list left by a failure.
			this.albums.put(shared, albums);
		}
		return albums;
	}

	@Override
	public List<FileId> listPublicLinks() {
		if (this.publicLinks == null) {
			try {
				this.publicLinks = super.listPublicLinks();
			} catch (Exception e) {
				TorvozaAPI.getLogger().log(Level.SEVERE, "Error listing public links", e);
				this.publicLinks = new ArrayList<FileId>();
			}
		}
		return this.publicLinks;
	}

	/**
	 * Albums are cleared rather than set to null, because listAlbums treats a missing key as not
	 * loaded.
	 */
	public void invalidate() {
		devices = null;
		services = null;
		printerServices = null;
		albums.clear();
		publicLinks = null;
	}

	@Override
	public void init() {
		super.init();
		// The count of 4 matches the four loader threads, and each counts down after its list call
		// returns.
		final CountDownLatch dataLoadedNotification = new CountDownLatch(4);
		Thread servicesLoader = new Thread() {
			public void run() {
				listServices();
				dataLoadedNotification.countDown();
			}
		};
		servicesLoader.start();
		Thread ownerAlbumsLoader = new Thread() {
			public void run() {
				listAlbums(false);
				dataLoadedNotification.countDown();
			}

		};
		ownerAlbumsLoader.start();
		Thread sharedAlbumsLoader = new Thread() {
			public void run() {
				listAlbums(true);
				dataLoadedNotification.countDown();
			}

		};
		sharedAlbumsLoader.start();
		Thread initPublicLinks = new Thread() {
			public void run() {
				listPublicLinks();
				dataLoadedNotification.countDown();
			}

		};
		initPublicLinks.start();
		// An interrupt is logged and the wait is repeated, so init returns only after all four
		// loads have counted down.
		while (true) {
			try {
				dataLoadedNotification.await();
				break;
			} catch (InterruptedException e) {
				TorvozaAPI.getLogger().log(Level.INFO, "Waiting to finish data loading was interrupted", e);
			}
		}
	}
}
