/*
 * Downloads a URL into a file as a cancelable task. runImpl connects, copies the body into the
 * target file and deletes that file on any failure. cancelImpl, called from another thread,
 * disconnects to stop a copy in progress. The two methods share the conn field, which stays null
 * until runImpl opens the connection.
 */
package com.torvoza.android.util;

import com.fenvilix.torvoza.api.utils.CancelableTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;

import org.apache.commons.io.IOUtils;

public class Downloader extends CancelableTask {

    private String url;
    private File to;
    private URLConnection conn;

    public Downloader(String url, File to) {
        this.url = url;
        this.to = to;
    }

    public void download() throws Exception {
        runUnsafe();
    }

    @Override
    protected void runImpl() throws Exception {
        InputStream is = null;
        OutputStream os = null;
        try {
            URL aURL = new URL(this.url);
            conn = aURL.openConnection();
            conn.setUseCaches(true);
            conn.connect();
            // A cancel during connect ends the task here, before the target file is opened, so no
            // file is created or changed.
            if (canceled()) return;
            is = new BufferedInputStream(conn.getInputStream(), 8192);
            os = new BufferedOutputStream(new FileOutputStream(this.to));
            IOUtils.copy(is, os);
            // A cancel can end the copy early without an error; the partial file must not stay.
            if (canceled()) {
                throw new CancellationException("Canceled while downloading");
            }
        } catch (Exception e) {
            // Deletes the partial or empty file and rethrows, including the CancellationException
            // raised above.
            to.delete();
            throw e;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    @Override
    protected void cancelImpl() {
        // Before runImpl opens a connection there is nothing to close.
        if (conn == null) {
            return;
        }
        try {
            // Closing the connection, and then its stream, makes a copy in progress on the other
            // thread fail and end.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            IOUtils.closeQuietly(conn.getInputStream());
        } catch (Exception e) {
            Log.i("", e);
        }
    }

}
