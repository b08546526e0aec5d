/*
 * Chooses how to play a video file and starts the matching player. playMovie checks, in order, for
 * a Flash-format URL, then a stream URL, then whether the file is shared. It then plays directly,
 * asks for a required plugin, or offers a dialog to play the original or request a transcode. The
 * two listener fields and showOptions call back into playMovie, transcode and playOriginal, so one
 * call can lead to further dialogs before anything plays. Players are launched with ACTION_VIEW
 * only after checking that some activity can handle the intent.
 */
package com.torvoza.android.content;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.OwnerFile;
import com.fenvilix.torvoza.api.SharedFile;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.util.Log;

import java.util.List;

public class VideoPlayingLogic {

    /**
     * Bound to the retry button of the install dialog, so it reruns the whole decision and shows
     * the dialog again if the plugin is still missing.
     */
    private final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            playMovie();
        }
    };
    /**
     * Falls back to offering the original file when the user declines the plugin install.
     */
    private final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            showOptions(R.string.flash_android_version_play_original, R.array.play_original);
        }
    };
    private Activity activity;
    private AbstractFile file;
    
    public VideoPlayingLogic(Activity activity, AbstractFile file) {
        this.activity = activity;
        this.file = file;
    }

    private boolean isFlashAvailable() {
        boolean res;
        try {
            // The plugin counts as available only if its package is installed with a version name;
            // any lookup failure, such as an unknown package, counts as unavailable.
            res = activity.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0).versionName != null;
        }
        catch (Exception e) {
            res = false;
        }
        return res;
    }

    private void showFlashInstallationDialog() {
        TextView message = new TextView(activity);
        // The message is parsed as HTML and given a link movement method so that links in the
        // string resource can be tapped.
        message.setText(Html.fromHtml(activity.getText(R.string.flash_unavailable).toString()));
        DialogUtils.setStandardMessage(message);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        
        Builder builder = new Builder(activity);
        builder.setPositiveButton(R.string.retry, okListener);
        builder.setNegativeButton(R.string.dismiss, cancelListener);
        builder.setView(message);
        AlertDialog flashAlertDialog = builder.create();
        flashAlertDialog.show();
    }

    public void playMovie() {
        if (file.getFlvUrl() != null) {
            // SDK levels above ECLAIR_MR1, that is 8 and up, go on to check for the plugin; older
            // devices are offered the original file instead.
            if (VERSION.SDK_INT > VERSION_CODES.ECLAIR_MR1){
                if (isFlashAvailable()) {
                    playFlv();
                }
                else {
                    showFlashInstallationDialog();
                }
            }
            else {
                showOptions(R.string.flash_android_version_play_original, R.array.play_original);
            }
        }
        else {
            assert file.getFlvUrl() == null;
            // With no Flash-format URL, a stream URL takes precedence over both option dialogs.
            if (file.getStreamUrl() != null) {
                playStream(file.getStreamUrl());
            }
            else if (file instanceof SharedFile) {
                showOptions(R.string.not_transcode_play_original, R.array.play_original);
            }
            else {
                showOptions(R.string.not_transcode_play_original, R.array.play_original_or_Optimized);
            }
        }
    }

    private void showOptions(final int messageId, final int optionsId) {
        Builder builder = new Builder(activity);
        builder.setTitle(messageId);
        builder.setItems(optionsId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The two arrays are indexed differently: play_original is shifted by one so its
                // first row, which 0 plus 1, reaches case 1 and plays the original, while in
                // play_original_or_Optimized row 0 transcodes and row 1 plays the original.
                switch (optionsId == R.array.play_original ? which + 1 : which) {
                case 0:
                    transcode();
                    break;
                case 1:
                    playOriginal(file.getFilenameUrl());
                    break;
                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the transcode request off the UI thread, with a progress dialog opened before and
     * closed after, and a toast reporting success or a server error.
     */
    protected void transcode() {
        new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected void onPreExecute() {
                DialogUtils.showProgressDialog(activity, R.string.transcode_request_sending);
                super.onPreExecute();
            }
            @Override
            protected Boolean doInBackground(Object... params) {
                // Any exception is logged and turned into a false result, so onPostExecute shows
                // the server error text instead of crashing.
                try {
                    ((OwnerFile) file).requestTranscode();
                } catch (Exception e) {
                    Log.e("", e);
                    return false;
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {                
                DialogUtils.showToast(activity, activity.getText(result ? R.string.transcode_request_sent :
                                    R.string.server_error).toString(), Toast.LENGTH_LONG);
                DialogUtils.dismissProgressDialog();
            }
        }.execute();
    }

    private void playOriginal(String videoUrl) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The file's own MIME type decides which installed players can match this intent.
        intent.setDataAndType(android.net.Uri.parse(videoUrl), file.getMimetype());
        
        if(playerInstalled(intent)){
            Log.i("Playing original: " + videoUrl);
            activity.startActivity(intent);
        }

    }

    /**
     * Queries only activities that accept the default category, and shows a toast naming the MIME
     * type when none match, so callers simply skip startActivity on false.
     */
    private boolean playerInstalled(Intent intent) {
        boolean playerInstalled = true;
        List<ResolveInfo> videoPlayers = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(videoPlayers.isEmpty()){
            DialogUtils.showToast(activity, "Cannot play video - Please install a video player that supports '"+file.getMimetype()+"'", Toast.LENGTH_LONG);
            playerInstalled  = false;
        }
        return playerInstalled;
    }

    private void playStream(String streamUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Streams are always launched with this fixed MIME type, whatever the file's own type is.
        intent.setDataAndType(android.net.Uri.parse(streamUrl), "video/mpeg4");
        
        if (playerInstalled(intent)){
            Log.i("Playing stream(video/mpeg4): "+streamUrl);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the in-app player with no installed-player check, since playMovie calls it only after
     * the plugin check passes.
     */
    private void playFlv() {
        Intent intent = new FlvPlayer.Intent(file.getFlvUrl());
        Log.i("Playing FLV: "+file.getFlvUrl());
        activity.startActivity(intent);
    }
}
