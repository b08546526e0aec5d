/*
 * Wraps the application's default SharedPreferences with typed getters that supply defaults, and
 * with setters that commit right away and remove the key when given null so the default applies
 * again. Package-visible key constants let the settings screen find its entries.
 * `getImportService` chooses and stores a default backup-capable service on first use, and
 * `clearToDefaultSettings` removes the stored keys at logout.
 */
package com.torvoza.android.pref;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.torvoza.android.Application;
import com.torvoza.android.util.Log;

import java.util.List;

public class PrivatePreferences {

    static final String FIRST_TIME_KEY = "first_time";
    static final String CONNECTION_TYPE_KEY = "connection_type";
    /**
     * Stored value meaning Wi-Fi only. It is also the default connection type.
     */
    static final String WIFI_VALUE = "wifi";

    static final String ACCOUNT_KEY = "account";
    private static final String EMAIL_KEY = "email";
    private static final String VAL_TOKEN_KEY = "valtoken";
    /**
     * Default for the originals connection type. Any value other than `WIFI_VALUE` counts as not
     * Wi-Fi only.
     */
    private static final String WIFI_AND_3G_VALUE = "3G";
    static final String ORIGINALS_CONNECTION_TYPE = "upload_originals";
    static final String BACKUP_ENABLED_KEY = "backup_enabled";
    static final String IMPORT_SERVICE_LIST_KEY = "import_service";

    static final String LOGOUT_KEY = "logout";
    static final String APP_VERSION_KEY = "app version";
    static final String KEEP_LOGGEDIN_KEY = "stay loggedin";

    private final SharedPreferences sharedPreferences;

    /**
     * Creates a new wrapper on every call; all of them share the same default SharedPreferences of
     * the Application context.
     */
    public static PrivatePreferences get() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.get());
        return new PrivatePreferences(sharedPreferences);
    }

    private PrivatePreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Null removes the key. `commit` writes synchronously, and its success result is ignored.
     */
    private void setValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    /**
     * Boolean overload; callers cast null to choose it, as `clearToDefaultSettings` does.
     */
    private void setValue(String key, Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, value);
        }
        editor.commit();
    }

    public String getValtoken() {
        return sharedPreferences.getString(VAL_TOKEN_KEY, null);
    }

    public void setValtoken(String valtoken) {
        setValue(VAL_TOKEN_KEY, valtoken);
    }

    public String getEmail() {
        return sharedPreferences.getString(EMAIL_KEY, null);
    }

    public void setEmail(String email) {
        setValue(EMAIL_KEY, email);
    }

    /**
     * Defaults to true when the key was never set or has been removed.
     */
    public boolean shouldKeepSignedIn() {
        return sharedPreferences.getBoolean(KEEP_LOGGEDIN_KEY, true);
    }

    public void setBackupEnabled(boolean enabled) {
        setValue(BACKUP_ENABLED_KEY, enabled);
    }

    public boolean backupEnabled() {
        return sharedPreferences.getBoolean(BACKUP_ENABLED_KEY, false);
    }

    /**
     * True only for the exact Wi-Fi value; null or "3G" gives false.
     */
    private static boolean isWifiOnly(String connectionType) {
        return WIFI_VALUE.equals(connectionType);
    }

    public boolean isWifiOnly() {
        String connectionType = getConnectionTypeValue();
        return isWifiOnly(connectionType);
    }

    String getConnectionTypeValue() {
        return sharedPreferences.getString(CONNECTION_TYPE_KEY, WIFI_VALUE);
    }

    /**
     * With no stored value this returns "3G", so `isOriginalOnWifiOnly` is false by default, while
     * `isWifiOnly` is true by default.
     */
    String getOriginalConnectionTypeValue() {
        return sharedPreferences.getString(ORIGINALS_CONNECTION_TYPE, WIFI_AND_3G_VALUE);
    }

    public boolean isOriginalOnWifiOnly() {
        String connectionType = getOriginalConnectionTypeValue();
        return isWifiOnly(connectionType);
    }

    /**
     * Returns null when listing services throws, when the list is empty, when nothing is stored
     * and no service supports backup, or when the stored id matches no service. With no stored id,
     * the first backup-capable service is persisted and returned. A stored id is matched without
     * checking `isSupportBackup`.
     */
    public FileService getImportService(TorvozaAPI session) {
        List<FileService> listServices = null;
        try {
            listServices = session.getUser().listServices();
        } catch (Exception e) {
            Log.e("", e);
            return null;
        }
        if (!listServices.isEmpty()) {
            if (!sharedPreferences.contains(IMPORT_SERVICE_LIST_KEY)) {
                for (FileService service : listServices) {
                    if (service.isSupportBackup()) {
                        setValue(IMPORT_SERVICE_LIST_KEY, service.getId());
                        return service;
                    }
                }
                // no backup services available;
                return null;
            } else {
                String serviceId = sharedPreferences.getString(IMPORT_SERVICE_LIST_KEY, null);
                // `contains` was checked above, so the null default is not expected here.
                assert serviceId != null;
                for (FileService service : listServices) {
                    if (serviceId.equals(service.getId())) {
                        return service;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Returns true once: the first call reads the default true and stores false. Later calls
     * return false until `clearToDefaultSettings` removes the key.
     */
    public boolean isFirstTimeCompareAndSet() {
        boolean firstTime = sharedPreferences.getBoolean(FIRST_TIME_KEY, true);
        if (firstTime) {
            setValue(FIRST_TIME_KEY, false);
        }
        return firstTime;
    }

    /**
     * After this, keep signed in reads true, backup is disabled, first time is true again, the
     * connection type is Wi-Fi only, originals use "3G", and the import service is chosen again on
     * the next lookup. The email key is not removed.
     */
    public void clearToDefaultSettings() {
        setValtoken(null);
        setValue(KEEP_LOGGEDIN_KEY, (Boolean) null);
        setValue(IMPORT_SERVICE_LIST_KEY, (String) null);
        setValue(BACKUP_ENABLED_KEY, (Boolean) null);
        setValue(FIRST_TIME_KEY, (Boolean) null);
        setValue(CONNECTION_TYPE_KEY, (String) null);
        setValue(ORIGINALS_CONNECTION_TYPE, (String) null);
    }

}
