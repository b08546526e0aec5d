/*
 * Integration tests for listing, searching, looking up, creating, copying and uploading files
 * through services prepared by TorvozaTestCase. The expected counts, names and paths depend on the
 * data those shared services hold. Tests that create or copy files record the new file in
 * filesToDelete so that tearDown removes it after the base teardown has run. The copy and upload
 * tests poll a progress object until it reports done or a time limit passes.
 */
package com.fenvilix.torvoza.api;

import java.io.File;
import java.util.ArrayList;

public class ServiceTest extends TorvozaTestCase {
	/**
	 * Filled by the create and copy tests; tearDown calls removeFile on each entry.
	 */
	private ArrayList<AbstractFile> filesToDelete = new ArrayList<AbstractFile>();
	
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		// Runs after super.tearDown; if one removeFile throws, the remaining entries are not
		// removed.
		for (AbstractFile remove : filesToDelete) {
			remove.removeFile();
		}
	}

    public void testListAllFilesManyFiles() throws Exception {
        assertEquals(1000, sharedService.listAllFiles(manyFiles).size());
    }

    public void testListAllFilesRoot() throws Exception {
		assertEquals(14, sharedService.listAllFiles().size());
	}
	
	public void testListAllFilesRootSortByName() throws Exception {
		FilesList filesAscending = sharedService.listAllFiles(SortCriteria.Ascending.NAME);
		FilesList filesDescending = sharedService.listAllFiles(
				SortCriteria.Descending.NAME);
		assertEquals(filesAscending.size(), filesDescending.size());
		// Element i of the ascending list must match element size-1-i of the descending list; with
		// 14 files, index 0 pairs with index 13.
		for (int i = 0; i < filesAscending.size(); i++) {
			AbstractFile fa = filesAscending.get(i);
			AbstractFile fd = filesDescending.get(filesDescending.size()-(i+1));
			assertEquals(fa.getId(), fd.getId());
		}
	}

	public void testListAllFilesRootSortByDate() throws Exception {
		FilesList filesAscending = sharedService.listAllFiles(SortCriteria.Ascending.DATE);
		// Checks neighbouring pairs only up to index size-2, which is enough to prove
		// non-decreasing order; the failure message shows both times of the failing pair.
		for (int i = 0; i < filesAscending.size()-1; i++) {
			AbstractFile fa = filesAscending.get(i);
			AbstractFile fb = filesAscending.get(i+1);
			assertTrue(fa.getModificationTime()+", "+fb.getModificationTime(), 
					fa.getModificationTime() <= fb.getModificationTime());
		}
	}

    public void testListFilesManyFiles() throws Exception {
        // A page size of 32 over a folder holding more than 32 entries must return exactly one
        // full page, whereas listAllFiles on the same folder returns all 1000.
        FilesList files = sharedService.listFiles(manyFiles, 32);
        assertEquals(32, files.size());
    }

    public void testListFilesRoot() throws Exception {
        assertEquals(14, sharedService.listFiles(32).size());
    }

	public void testSearchAllFiles() throws Exception {
		FilesList fileList = sharedService.searchAllFiles(SearchCriteria.NAME.fileNameContains("jFile"));
		for (AbstractFile file : fileList) {
			System.out.println(file.getName());
		}
		assertEquals(500, fileList.size());
	}

	public void testSearchCrieteriaDateDirectory() throws Exception {
		FilesList fileList = sharedService.searchAllFiles(SearchCriteria.FILETYPE.equalTo(AbstractFile.TYPE.IMAGES_BY_MONTH));
		assertEquals(1, fileList.size());
		assertEquals("2010-10", fileList.get(0).getFilename());
	}
	
	
    public void testSearchFiles() throws Exception {}

    public void testGetFileByFileId() throws Exception {}

	public void testGetFileByPath() throws Exception {
		AbstractFile f = javaService.getFileByPath("./Directory with files to copy/large file");
		assertEquals(f.getFilename(), "large file");
	}

	public void testGetFileByPathWithHiddenParent() throws Exception {
		AbstractFile f = javaService.getFileByPath("./.cemsf/aaa");
		assertEquals(f.getFilename(), "aaa");
	}

	public void testGetFileByPathDoesntExist() throws Exception {
		try {
			javaService.getFileByPath("./Directory with files to copy/YYY");
			fail();
		} catch (FileDoesNotExistException e) {
			// as expected
		}
	}

	
	public void testCreateFileInRoot() throws Exception {
		// A null parent puts the file in the service root; the file is queued for removal before
		// the lookup, so it is cleaned up even if the assertion fails.
		AbstractFile fileToCreate = javaService.createFile(null, null,
				"remove me", AbstractFile.TYPE.REGULAR);
		filesToDelete.add(fileToCreate);
		AbstractFile testRegularFile = javaService.getFileByFileId(
				fileToCreate.getId());
		assertNotNull(testRegularFile);
	}

	public void testCreateDirectoryInRoot() throws Exception {
		AbstractFile fileToCreate = javaService.createFile(null, null,
				"remove me", AbstractFile.TYPE.DIRECTORY);
		filesToDelete.add(fileToCreate);
		AbstractFile testRegularFile = javaService.getFileByFileId(
				fileToCreate.getId());
		assertNotNull(testRegularFile);
	}

	public void testCreateFileInDir() throws Exception {
		AbstractFile fileToCreate = javaService.createFile(
				directoryToBeEmptyBetweenTests, null,
				"remove me", AbstractFile.TYPE.REGULAR);
		filesToDelete.add(fileToCreate);
		AbstractFile testRegularFile = javaService.getFileByFileId(
				fileToCreate.getId());
		assertNotNull(testRegularFile);
	}

	public void testCreateDirectoryInDir() throws Exception {
		AbstractFile fileToCreate = javaService.createFile(
				directoryToBeEmptyBetweenTests, null,
				"remove me", AbstractFile.TYPE.DIRECTORY);
		filesToDelete.add(fileToCreate);
		AbstractFile testRegularFile = javaService.getFileByFileId(
				fileToCreate.getId());
		assertNotNull(testRegularFile);
	}

	public void testCopyFileToRoot() throws Exception {
		String progressStr = javaService.copyFile(fileToCopy, javaService);
		
		Progress progress = fileToCopy.getProgress(progressStr);

		int count = 0;
		// Waits in one-second steps and fails on the 30th step if the copy is not yet done.
		while(!progress.isDone()) {
			Thread.sleep(1000);
			++count;
			if (count==30) {
				fail("copy regular file took too long");
			}
		}
	
		// A null result means no root entry carries the copied file's name, so the test fails.
		AbstractFile newFile = javaService.getChiled(fileToCopy.getName());
		if( newFile != null) {
			filesToDelete.add(newFile);
		} else {
			fail();
		}
	}
	
	
	
	public void testCopyFileToDirectory() throws Exception {
		String progressStr = javaService.copyFile(fileToCopy, directoryToBeEmptyBetweenTests);
		
		Progress progress = fileToCopy.getProgress(progressStr);
		
		int count = 0;
		while(!progress.isDone()) {
			Thread.sleep(1000);
			++count;
			// Same loop as the root copy but with a 300-second limit.
			if (count==300) {
				fail("copy regular file took too long: "+count);
			}
		}
	
		AbstractFile newFile = directoryToBeEmptyBetweenTests.getChild(fileToCopy.getName());
		if( newFile != null) {
			filesToDelete.add(newFile);
		} else {
			fail();
		}
	}


	public void testCopyLargeFile() throws Exception {
		String progressStr = javaService.copyFile(
				largeFileToCopy, directoryToBeEmptyBetweenTests);
		
		Progress progress = largeFileToCopy.getProgress(progressStr);
		
		int timeToWait = 120; // seconds
		long deadline = System.currentTimeMillis() + timeToWait*1000;
		// Unlike the other copy tests, this loop ends at the deadline instead of failing, so the
		// copied file is still looked up and queued for deletion before an unfinished copy is
		// reported.
		while(!progress.isDone() && System.currentTimeMillis() < deadline) {
			Thread.sleep(1000);
			System.out.print(".");
		}
		
		System.out.println();
	
		AbstractFile newFile = directoryToBeEmptyBetweenTests.getChild(
				largeFileToCopy.getName());
		assertNotNull("Could not find file with name '"+
				largeFileToCopy.getName()+"' in '"+
				directoryToBeEmptyBetweenTests.getName()+"'", newFile);
		filesToDelete.add(newFile);

		if (!progress.isDone()) {
			fail("Copying large file haven't finished in "+timeToWait+
					" seconds!");
		}
		// Sizes are compared only after the copy is known to have finished.
		assertEquals(newFile.getSize(), largeFileToCopy.getSize());
	}

	
	public void testGetProgress() throws Exception {}

	
	public void testUploadLargeFileSync() throws Exception {
		File uploadFile = new File("resources/unitests/largefile");

	    assertNotNull(javaService.uploadFileSync(uploadFile,
	    		AbstractFile.TYPE.REGULAR, directoryToBeEmptyBetweenTests));
	}

	public void testUploadLargeFile() throws Exception {
    	File uploadFile = new File("resources/unitests/largefile");
    	UploadProgress progress = javaService.uploadFile(uploadFile,
	    		AbstractFile.TYPE.REGULAR,
	    		directoryToBeEmptyBetweenTests);
    	int count = 0;
    	// count runs from 0 through 120, so the loop sleeps up to 121 times, just over two
    	// minutes, before the final assertion.
    	while (!progress.done() && count <= 120) {
    		// 2 minute timeout
			System.out.print(".");
    		count++;
    		Thread.sleep(1000);
    	}
    	assertTrue(progress.done());
    }
}
