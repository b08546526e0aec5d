/*
 * Tests the account queries against the live service, using the user, credentials and e-mail list
 * from TorvozaTestCase. A static block logs in as the sharing user and finds the first file in the
 * "Shared" service whose name contains "file1". setUp shares that file again for every test, and
 * tearDown removes the albums it created. The expected counts depend on the test account's data.
 */
package com.fenvilix.torvoza.api;

import java.util.ArrayList;
import java.util.List;

public class UserTest extends TorvozaTestCase {
	private static OwnerFile ownerFile ;
	static {
		try {
			TorvozaAPI session = TorvozaAPI.login(sharingUser, password);
			// Takes the first search hit and casts it to OwnerFile, so the search must return at
			// least one owner file.
			ownerFile = (OwnerFile) session.getUser().getServiceByName("Shared").searchAllFiles (SearchCriteria.NAME.fileNameContains("file1")).get(0);
			fileToShare.share(emails);
		} catch (Exception e) {
			// An exception during static setup is reported as a test failure.
			fail(e.getMessage());
		}
	}
	private static ArrayList<Album> albums;
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// A fresh list for each test, so tearDown removes only the album created by that test.
		albums = new ArrayList<Album>();
		albums.add(ownerFile.share(emails));
	}
	
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		for (Album album : albums) {
			album.remove();
		}
	}

	public void testListOwnerAlbums() throws Exception {
		List<Album> albums = user.listOwnerAlbums();
		for (Album album : albums) {
			if ("file to share".equals(album.getName())) {
				return;
			}
		}
		fail( "Didn't find album file to share");
	}
	
	
	public void testListSharedAlbums() throws Exception {
		List<Album> albums = user.listSharedAlbums();
		int counter = 0;
		for (Album album : albums) {
			// Passes as soon as one album named "file1" is found.
			if ("file1".equals(album.getName())) counter++;
			if (counter == 1) {
				return;
			}
		}
		fail();
	}
	
	public void testListDevices() throws Exception {
		// Expects exactly 2 devices and 4 services on the test account.
		assertEquals(2, user.listDevices().size());
	}
	
	public void testListServices() throws Exception {
		assertEquals(4, user.listServices().size());
	}
	
	public void testPrint() throws Exception {
		List<FileService> services = TorvozaAPI.login("test.user@example.com", "PASSWORD_PLACEHOLDER").getUser().listServices();
		for (FileService fs : services) {
			// Prints each service's name and API URL, with no assertions.
			System.out.println(fs.getName() + ": " + fs.getApiURL());
		}
	}
	public void testRegisterDevice() throws Exception {
		String device = "DEVICE_TOKEN_PLACEHOLDER";
		user.registerDevice(device);
	}
	
	public void testRegisterDeviceForNotExistingDevice() throws Exception {
		String device = "not_existing_device";
		try {
			user.registerDevice(device);
			// Passes only when NoSuchDeviceException is thrown; any other exception propagates and
			// fails the test.
			fail("Not suppose to get here...");
		} catch (NoSuchDeviceException e) {
		}
	}
}
