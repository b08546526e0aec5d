/*
 * Shared fixture for integration tests. A static initializer logs in once, raises logging to INFO,
 * and finds the user's named services and fixture files by name search, so every subclass works on
 * the same static objects. After each test, tearDown removes every owner album whose name contains
 * "file to share".
 */
package com.fenvilix.torvoza.api;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import junit.framework.TestCase;

public abstract class TorvozaTestCase extends TestCase {
	private static String username = "test.user@mail.example";
	protected static String password = "PASSWORD_PLACEHOLDER";
	protected static String sharingUser = "second.user@mail.example";

	static ArrayList<String> emails = new ArrayList<String>();

	protected static User user;
	protected static FileService javaService;
	protected static FileService dotNetService;
	protected static OwnerFile javaDirectoryOnDotNetService;
	protected static FileService sharedService;
	protected static OwnerFile emptyFolder;
	protected static OwnerFile hiddenFiles;
	protected static OwnerFile manyFiles;
	protected static OwnerFile directoryToShare;
	protected static OwnerFile oneFileFolder;
	protected static OwnerFile directoryToBeEmptyBetweenTests;
	protected static OwnerFile fileToCopy;
	protected static OwnerFile fileToShare;
	protected static OwnerFile anotherFileToShare;
	protected static OwnerFile anotherFileToShareFromDOT_NET;
	protected static OwnerFile fileToRename;
	protected static OwnerFile fileToMove;
	protected static OwnerFile directoryWithFilesToCopy;
	protected static OwnerFile largeFileToCopy;

	static {
		try {
			// Runs once, when the class is first loaded. Any failure is printed and passed to
			// fail, which throws inside the static initializer, so the class cannot be initialised
			// and every subclass's tests error.
			TorvozaAPI session = TorvozaAPI.login(username, password);
			TorvozaAPI.setLoggerLevel(Level.INFO);

			user = session.getUser();

			javaService = user.getServiceByName("Java");
			dotNetService = user.getServiceByName("DOT-NET");
			// Each fixture takes the first result of a substring search; get(0) throws when
			// nothing matches, and that lands in the catch below.
			javaDirectoryOnDotNetService = (OwnerFile) dotNetService.searchAllFiles(SearchCriteria.NAME.fileNameContains("JAVA")).get(0);

			sharedService = user.getServiceByName("Shared");
			emptyFolder = ((OwnerFile) sharedService.searchAllFiles(SearchCriteria.NAME.fileNameContains("Empty Folder")).get(0));
			hiddenFiles = ((OwnerFile) sharedService.searchAllFiles(SearchCriteria.NAME.fileNameContains("Hidden Files")).get(0));

			manyFiles = ((OwnerFile) sharedService.searchAllFiles(SearchCriteria.NAME.fileNameContains("Many Files Folder")).get(0));
			// Same object as manyFiles, so tests on directoryToShare act on that folder.
			directoryToShare = manyFiles;

			oneFileFolder = ((OwnerFile) sharedService.searchAllFiles(SearchCriteria.NAME.fileNameContains("One File Folder")).get(0));
			directoryToBeEmptyBetweenTests = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME
					.fileNameContains("Directory to be empty between tests")).get(0));
			fileToCopy = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME.fileNameContains("file to copy")).get(0));
			// Substring match: "another file to share" also contains "file to share", so the file
			// picked here depends on the order of search results.
			fileToShare = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME.fileNameContains("file to share")).get(0));

			anotherFileToShare = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME.fileNameContains("another file to share")).get(0));

			fileToRename = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME.fileNameContains("file to rename")).get(0));
			fileToMove = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME.fileNameContains("file to move")).get(0));
			directoryWithFilesToCopy = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME
					.fileNameContains("Directory with files to copy")).get(0));
			largeFileToCopy = ((OwnerFile) javaService.searchAllFiles(SearchCriteria.NAME.fileNameContains("large file")).get(0));

			emails.add("test.user@mail.example");
		}catch (Exception e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		try {
			// The name filter also catches albums named after "another file to share". Only
			// NoSuchFileException is caught; any other failure fails the teardown.
			List<Album> list = user.listOwnerAlbums();
			for (Album share : list) {
				if (share.getName().contains("file to share")) {
					share.remove();
				}
			}
		} catch (NoSuchFileException e) {
			e.printStackTrace();
		}
	}

}
