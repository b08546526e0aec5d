/*
 * Keeps a record of which files were backed up, when, and whether their original was uploaded,
 * along with the user the record belongs to. The record is an XML file in the app's external files
 * directory. The constructor only resolves the file path; init() must be called to load earlier
 * entries into the two maps, which share filename keys. put() updates both maps and rewrites the
 * whole file. clearBackedupFiles() empties both maps and deletes the file. Callers read the maps
 * only through read-only views.
 */
package com.torvoza.android.backup;

import android.content.Context;

import com.torvoza.android.util.DomUtil;
import com.torvoza.android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BackedupFilesXml {
	private static final String FILES_XML = "backedup_files.xml";
	/**
	 * Backup time in milliseconds per filename, taken from System.currentTimeMillis() in put();
	 * BackupUtil compares it with File.lastModified().
	 */
	private Map<String, Long> backedUpFiles = new HashMap<String, Long>();
	/**
	 * Keyed by the same filenames as backedUpFiles; write() looks up every key of that map here,
	 * so both maps must always be filled together.
	 */
	private Map<String, Boolean> backedUpOriginalFiles = new HashMap<String, Boolean>();
	private static final String USER_ID = "userid";
	private static final String FILENAME = "filename";
	private static final String BACKUP_TIME = "backup-time";
	private static final String ORIGINAL_UPLOADED = "original";
	private File backedupFilesXml;
	/**
	 * Stays empty until init() reads the root's userid attribute or setUserId() is called.
	 */
	private String userId = "";

	/**
	 * Throws when external storage has no files directory or it cannot be created; mkdirs() also
	 * returns false for an existing directory, so the check after it decides.
	 */
	public BackedupFilesXml(Context context) throws Exception {
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir == null) {
			throw new Exception("Files dir cannot be used.");
		}
		filesDir.mkdirs();
		if (!filesDir.exists() || !filesDir.isDirectory()) {
			throw new Exception("Files dir cannot be used.");
		}
		backedupFilesXml = new File(filesDir, FILES_XML);
	}

	public void init() throws Exception {
		// With no file yet, both maps stay empty and userId keeps its value.
		if (backedupFilesXml.exists()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the file is only ever written by write(), so no DOCTYPE is needed
			try {
				// If the parser rejects this feature, entity references are at least left
				// unexpanded instead.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(backedupFilesXml);
			Element rootElement = doc.getDocumentElement();
			// A missing attribute yields an empty string, which will not match any signed-in
			// user's email.
			userId = rootElement.getAttribute(USER_ID);

			DomUtil.ChildXmlElementIterator elementIterator = new DomUtil.ChildXmlElementIterator(rootElement);
			for (Element fileElement : elementIterator) {
				String filename = fileElement.getAttribute(FILENAME);
				// A missing or non-numeric backup-time throws NumberFormatException, which aborts
				// init() with the maps partly filled.
				long backupTime = Long.parseLong(fileElement.getAttribute(BACKUP_TIME));
				backedUpFiles.put(filename, backupTime);
				// Boolean.valueOf reads anything other than "true" (any case) as false, so a
				// missing attribute means only an optimised version was uploaded.
				Boolean originalUploaded = Boolean.valueOf(fileElement.getAttribute(ORIGINAL_UPLOADED));
				backedUpOriginalFiles.put(filename, originalUploaded);
			}

		}
	}

	public Map<String, Long> getBackedUpFiles() {
		return Collections.unmodifiableMap(backedUpFiles);
	}

	public Map<String, Boolean> getBackedUpOriginals() {
		return Collections.unmodifiableMap(backedUpOriginalFiles);
	}

	/**
	 * A repeated filename overwrites its earlier entry; write failures are only logged, so the
	 * maps can be ahead of the file until the next successful put().
	 */
	public void put(String filename, boolean originalUploaded) {
		backedUpFiles.put(filename, System.currentTimeMillis());
		backedUpOriginalFiles.put(filename, originalUploaded);
		try {
			write();
		} catch (Exception e) {
			Log.e("", e);
		}
	}

	/**
	 * Builds the whole document from the maps and overwrites the file, so after each successful
	 * call the file mirrors memory exactly.
	 */
	private void write() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document document = db.newDocument();

		// root element
		Element rootElement = document.createElement("files");
		rootElement.setAttribute(USER_ID, userId);
		document.appendChild(rootElement);

		for (Map.Entry<String, Long> entry : backedUpFiles.entrySet()) {
			Element fileElement = document.createElement("file");
			fileElement.setAttribute(FILENAME, entry.getKey());
			fileElement.setAttribute(BACKUP_TIME, entry.getValue().toString());
			fileElement.setAttribute(ORIGINAL_UPLOADED, backedUpOriginalFiles.get(entry.getKey()).toString());
			rootElement.appendChild(fileElement);
		}

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(backedupFilesXml);
		transformer.transform(source, result);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * userId is kept, so the next put() writes a fresh file under the current user.
	 */
	public void clearBackedupFiles() {
		backedUpFiles.clear();
		backedUpOriginalFiles.clear();
		backedupFilesXml.delete();
	}
}
