/*
 * Shows and dismisses one tracked progress dialog and shows toasts built from the message layout.
 * Each showProgressDialog call replaces the static reference with a new dialog.
 * dismissProgressDialog closes only the dialog currently referenced. A dismiss listener clears the
 * reference when the dialog is closed some other way.
 */
package com.torvoza.android.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvoza.android.R;
import com.torvoza.android.util.Log;

public class DialogUtils {
    /**
     * Holds the most recently shown progress dialog, or null once it has been dismissed; an
     * earlier dialog that is still open can no longer be reached from here.
     */
    private static ProgressDialog pd;

    public static ProgressDialog showProgressDialog(final Context activity,
            final int stringId) {
        return showProgressDialog(activity, activity.getString(stringId));
    }

    public static ProgressDialog showProgressDialog(final Context activity,
            final String message) {

        pd = new ProgressDialog(activity);
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                // Clears the shared reference when the user or the system dismisses this dialog, so
                // a later dismissProgressDialog call does nothing; a newer dialog stays referenced.
                if (pd == dialog) {
                    pd = null;
                }
            }
        });
        pd.setMessage(message);
        pd.show();
        return pd;
    }

    public static void dismissProgressDialog() {
        if (pd != null) {
            // The reference is cleared before dismiss, so the onDismiss listener and any repeated
            // call see null and do nothing more; a failure inside dismiss is logged, not thrown.
            ProgressDialog dialog = pd;
            pd = null;
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("", e);

            }
        }
    }

    public static void setStandardMessage(final TextView message) {
        // Padding values are in pixels, in left, top, right, bottom order.
        message.setPadding(20, 3, 3, 20);
    }

    public static void showToast(Context context, CharSequence msg, int duration) {
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with no parent because the view is handed to the Toast, which shows it in its
        // own window.
        View view = factory.inflate(R.layout.message, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        tv.setText(msg);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Resolves the message resource and shows it for the long duration.
     */
    public static void showToast(Context context, int msgId) {
        showToast(context, context.getText(msgId), Toast.LENGTH_LONG);
    }
}
