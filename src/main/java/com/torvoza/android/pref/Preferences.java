/*
 * Runs the app's settings screen, built from preference XML resources plus a backup section that
 * is added only when the session has a file service that supports backup. Change and click
 * listeners on the backup entries mostly reset the async backup control so the backup run picks up
 * the new setting, and list summaries show the label of the stored value. Account, version, logout
 * and keep-signed-in entries are wired in every case. Settings are read and written through the
 * `PrivatePreferences` wrapper, and the session comes from the activity's intent, which
 * `getIntent` rewraps as the nested `Intent` type.
 */
package com.torvoza.android.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.Application;
import com.torvoza.android.BaseIntent;
import com.torvoza.android.R;
import com.torvoza.android.backup.BackedupFilesXml;
import com.torvoza.android.backup.BackupService;
import com.torvoza.android.base.PreferenceActivity;
import com.torvoza.android.login.ConnectionUtils;
import com.torvoza.android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class Preferences extends PreferenceActivity {

    /**
     * Wrapper over the default SharedPreferences, set at the start of `onCreateSpecific`; used for
     * summaries and for the stored valtoken.
     */
    private PrivatePreferences privatePreferences;

    @Override
    protected void onCreateSpecific(Bundle savedInstanceState) {
        this.privatePreferences = PrivatePreferences.get();
        addPreferencesFromResource(R.xml.preferences);

        // When this is false the backup XML is never loaded, so none of the backup keys exist and
        // every `findPreference` call for them stays inside this block.
        boolean backupEnabled = FileService.isSupportedBackupServiceExists(getIntent().getSession());

        if (backupEnabled) {
            addPreferencesFromResource(R.xml.preferences_backup);

            CheckBoxPreference backedupEnabledPreference = (CheckBoxPreference) findPreference(PrivatePreferences.BACKUP_ENABLED_KEY);
            backedupEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the checkbox store the new value.
                    BackupService.getAsyncBackupControl().reset();
                    return true;
                }
            });

            Preference connectionTypePreference = findPreference(PrivatePreferences.CONNECTION_TYPE_KEY);
            // Summaries are set here from the stored value because the change listener only fires
            // on later changes.
            updateListValueSummary(connectionTypePreference, privatePreferences.getConnectionTypeValue());
            connectionTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateListValueSummary(preference, newValue);
                    BackupService.getAsyncBackupControl().reset();
                    return true;
                }
            });

            final ListPreference importServiceListPreference = (ListPreference) findPreference(PrivatePreferences.IMPORT_SERVICE_LIST_KEY);
            // The entries must be filled before the stored id can be matched to a label.
            fillImportServicesList(importServiceListPreference);
            FileService service = privatePreferences.getImportService(getIntent().getSession());
            // `getImportService` may also store the first backup-capable service's id when none is
            // stored yet.
            importServiceListPreference.setSummary(service == null ? null : service.getName());
            importServiceListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The reset happens before the value is checked, so it runs even when the
                    // change is rejected below.
                    BackupService.getAsyncBackupControl().reset();
                    // Entry values and entries are parallel arrays filled by
                    // `fillImportServicesList`. With values ["id1","id2"] and entries ["A","B"], a
                    // new value of "id2" matches at i=1 and sets the summary to "B". Returning
                    // false for an unknown id keeps the value from being stored.
                    boolean found = false;
                    CharSequence[] list = importServiceListPreference.getEntryValues();
                    for (int i = 0; i < list.length; i++) {
                        CharSequence serviceId = list[i];
                        if (newValue.equals(serviceId)) {
                            importServiceListPreference.setSummary(importServiceListPreference.getEntries()[i]);
                            found = true;
                            break;
                        }
                    }
                    return found;
                }
            });
            Preference clearBackupHistoryPreference = findPreference("clear_history");
            clearBackupHistoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Preferences.this);
                    dialogBuilder.setTitle(getText(R.string.clear_history_summary) + "?");
                    dialogBuilder.setMessage(R.string.clear_history_warning);
                    dialogBuilder.setPositiveButton(R.string.clear_history, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // On the backup service, the service is stopped before the history is
                            // cleared and started again afterwards, even if clearing throws,
                            // because the exception is only logged.
                            BackupService.runAsync(new Observer<BackupService>() {
                                public void update(BackupService backupService) {
                                    backupService.stop();
                                    try {
                                        BackedupFilesXml bkp = new BackedupFilesXml(backupService);
                                        bkp.init();
                                        bkp.clearBackedupFiles();
                                    } catch (Exception e) {
                                        Log.e("Error clearing backup history", e);
                                    }
                                    backupService.start(false);
                                }
                            });
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, null);
                    dialogBuilder.create().show();
                    return true;
                }
            });

            final Preference originalConnectionTypePreference = findPreference(PrivatePreferences.ORIGINALS_CONNECTION_TYPE);
            updateListValueSummary(originalConnectionTypePreference, privatePreferences.getOriginalConnectionTypeValue());
            originalConnectionTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean updatePreference;
                    // Choosing Wi-Fi first asks for confirmation, and returning false keeps the
                    // value from being stored right away. The OK button stores it itself through
                    // `ListPreference.setValue`, which does not call this listener again.
                    if (newValue.equals(PrivatePreferences.WIFI_VALUE)) {

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(preference.getContext());
                        dialogBuilder
                                .setTitle(R.string.upload_originals)
                                .setMessage(R.string.upload_originals_warning)
                                .setIcon(R.drawable.alert_dialog_icon)
                                .setNegativeButton(R.string.cancel, null);

                        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((ListPreference) preference).setValue(PrivatePreferences.WIFI_VALUE);
                                updateListValueSummary(preference, PrivatePreferences.WIFI_VALUE);
                            }
                        });
                        dialogBuilder.create().show();
                        updatePreference = false;
                    } else {
                        updateListValueSummary(preference, newValue);
                        // For any other value, the backup control is reset only when the device is
                        // not on Wi-Fi.
                        if (!ConnectionUtils.isOnWifi(Preferences.this)) {
                            BackupService.getAsyncBackupControl().reset();
                        }
                        updatePreference = true;
                    }
                    return updatePreference;
                }
            });
        }

        Preference accountPreference = findPreference(PrivatePreferences.ACCOUNT_KEY);
        accountPreference.setTitle(this.getIntent().getSession().getUser().getEmail());

        Preference versionPreference = findPreference(PrivatePreferences.APP_VERSION_KEY);
        versionPreference.setTitle(getAppVersion());

        Preference logoutPreference = findPreference(PrivatePreferences.LOGOUT_KEY);

        logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Removes the stored settings so their defaults apply, then restarts the
                // application.
                PrivatePreferences.get().clearToDefaultSettings();
                Application.restart(Preferences.this, null);
                return true;
            }
        });

        Preference keepLoggedInPreference = findPreference(PrivatePreferences.KEEP_LOGGEDIN_KEY);
        keepLoggedInPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The checkbox delivers a Boolean. True stores the current session's valtoken, and
                // false removes the stored token.
                boolean keepSignedIn = (Boolean) newValue;
                if (keepSignedIn) {
                    privatePreferences.setValtoken(Preferences.this.getIntent().getSession().getValtoken());
                } else {
                    privatePreferences.setValtoken(null);
                }
                return true;
            }
        });

    }

    /**
     * Shows the entry label that matches the given value. The preference must be a ListPreference
     * and the value must be one of its entry values, because `findIndexOfValue` returns -1
     * otherwise and indexing the entries with it throws.
     */
    private void updateListValueSummary(Preference preference, Object preferenceValue) {
        String connectionType = (String) preferenceValue;

        ListPreference listPreference = (ListPreference) preference;
        int preferenceIndex = listPreference.findIndexOfValue(connectionType);
        String summary = listPreference.getEntries()[preferenceIndex].toString();
        listPreference.setSummary(summary);
    }

    /**
     * Fills two parallel lists in the order of the user's services, so index i names and
     * identifies the same backup-capable service. If listing throws, the error is logged and
     * whatever was collected so far, possibly nothing, becomes the entries.
     */
    private void fillImportServicesList(final ListPreference importServiceListPreference) {
        LinkedList<String> importServiceIdList = new LinkedList<String>();
        LinkedList<String> importServiceNameList = new LinkedList<String>();

        try {
            List<FileService> listServices = this.getIntent().getSession().getUser().listServices();

            for (FileService service : listServices) {
                if (service.isSupportBackup()) {
                    importServiceNameList.add(service.getName());
                    importServiceIdList.add(service.getId());
                }
            }
        } catch (Exception e) {
            Log.e("", e);
        }
        importServiceListPreference.setEntries(importServiceNameList.toArray(new String[importServiceNameList.size()]));
        importServiceListPreference.setEntryValues(importServiceIdList.toArray(new String[importServiceIdList.size()]));
    }

    /**
     * Returns the package's versionName, or an empty string when the package lookup fails.
     */
    private CharSequence getAppVersion() {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e);
        }
        return version;
    }

    @Override
    public Intent getIntent() {
        // The system intent is wrapped only once; `setIntent` stores the wrapper so later calls
        // return it and `getSession` can be used on it.
        if (!(super.getIntent() instanceof Intent)) {
            setIntent(new Intent(super.getIntent()));
        }
        return (Intent) super.getIntent();
    }

    /**
     * Typed intent for this screen: the public constructor launches it with a session, and the
     * private one wraps the intent the activity received.
     */
    public static class Intent extends BaseIntent {

        private Intent(android.content.Intent intent) {
            super(intent);
        }

        public Intent(Context packageContext, TorvozaAPI session) {
            super(packageContext, Preferences.class, session);
        }

    }

}
