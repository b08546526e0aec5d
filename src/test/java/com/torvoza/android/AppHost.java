package com.torvoza.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenvilix.torvoza.api.StandInFixture;
import com.torvoza.android.backup.BackupService;
import com.torvoza.android.download.DownloadService;
import com.torvoza.android.login.ConnectivityService;
import com.torvoza.android.music.MusicService;
import com.torvoza.android.upload.UploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What Android does for the app under Robolectric: it creates the app's services so that binding
 * to them connects, and launches each activity that the app starts. The Torvoza service's
 * stand-in answers the app.
 */
public class AppHost {

    static {
        // Touching StandInFixture runs its static block, so the server is up before any app code
        // runs.
        StandInFixture.email("");
    }

    /** The app's services, created as Android creates them, and Android's list of those running. */
    private static final java.util.List<android.app.ActivityManager.RunningServiceInfo> RUNNING = new java.util.ArrayList<>();
    private static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> CONTROLLERS =
            new java.util.HashMap<>();

    private static final java.util.Set<Class<?>> ENDED = new java.util.HashSet<>();

    private Activity current;

    /** Whether the app stopped a service of this class since this host started. */
    public static boolean ended(Class<?> type) {
        return ENDED.contains(type);
    }

    /** The app's service of this class. */
    public static <S extends android.app.Service> S service(Class<S> type) {
        return type.cast(CONTROLLERS.get(type).get());
    }

    public AppHost() {
        // the last host's session service is ended, which clears its static session
        if (CONTROLLERS.containsKey(ConnectivityService.class)) {
            CONTROLLERS.get(ConnectivityService.class).destroy();
        }
        // The lists are static and shared by every host. Each new host starts from
        // ConnectivityService alone, and startServices() creates the rest later.
        RUNNING.clear();
        CONTROLLERS.clear();
        ENDED.clear();
        create(ConnectivityService.class);
    }

    /**
     * Creates a service and makes binding to it connect, as Android does when the app first
     * starts it.
     */
    private static void create(Class<? extends android.app.Service> service) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<?> controller = Robolectric.buildService(service).create();
        android.app.Service instance = controller.get();
        CONTROLLERS.put(service, controller);
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, service);
        // Removes any earlier entry for the same service, so a recreated service is listed once.
        RUNNING.removeIf(info -> info.service.equals(running.service));
        RUNNING.add(running);
        Intent intent = new Intent(app, service);
        // Binding to this intent then hands the app this instance's binder, as a connected service
        // would.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                instance.onBind(intent));
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(RUNNING);
    }

    /** Ends each service that stopped itself, as Android does; the next use creates it anew. */
    private static void endStoppedServices() {
        // Iterates a copy because create() writes to CONTROLLERS while the loop runs.
        for (java.util.Map.Entry<Class<?>, org.robolectric.android.controller.ServiceController<?>> entry
                : new java.util.ArrayList<>(CONTROLLERS.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                ENDED.add(entry.getKey());
                entry.getValue().destroy();
                // A fresh instance replaces the stopped one, so later binds and service() reach
                // it.
                create(entry.getKey().asSubclass(android.app.Service.class));
            }
        }
    }

    /** The services that the signed-in app starts, created once it reaches its screens. */
    public void startServices() {
        // BackupService marks the group as created: once it exists none of the four is created
        // again, and a host keeps the same instances.
        if (!CONTROLLERS.containsKey(BackupService.class)) {
            for (Class<? extends android.app.Service> service : java.util.List.of(BackupService.class,
                    MusicService.class, DownloadService.class, UploadService.class)) {
                create(service);
            }
        }
    }

    /** Starts the app as the launcher does. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Opens the activity of this intent, as Android does when the app starts it. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Screens in a package ending in ".login" run before sign-in and start no services;
            // any other screen does.
            if (!type.getPackage().getName().endsWith(".login")) {
                startServices();
            }
            // setup() takes the activity through create, start, resume and visible.
            current = Robolectric.buildActivity(type, intent).setup().get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app's threads until the condition holds; fails after a minute. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Stopped services are replaced on every pass, so the condition sees their new
            // instances.
            endStoppedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds right at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the app and signs in through the login page. */
    public Library signIn(String email) {
        launch();
        com.torvoza.android.login.LoginPage login = follow(com.torvoza.android.login.LoginPage.class);
        ((android.widget.EditText) login.findViewById(R.id.email)).setText(email);
        ((android.widget.EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.loginBtn).performClick();
        return follow(Library.class);
    }

    /** The adapter of the screen's list. */
    @SuppressWarnings("unchecked")
    public static <T> com.torvoza.android.list2.ListDataAdapter<T> adapter(Activity screen) {
        android.widget.ListAdapter adapter = ((android.widget.ListView) screen.findViewById(android.R.id.list)).getAdapter();
        // A list with header or footer views wraps the app's adapter, which is unwrapped here.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (com.torvoza.android.list2.ListDataAdapter<T>) adapter;
    }

    /** Waits until the screen's list has loaded all its items, reading on as a user scrolls. */
    public static <T> java.util.List<T> loaded(Activity screen) {
        waitUntil(() -> {
            com.fenvilix.torvoza.api.iterator.DataList<T> list =
                    (com.fenvilix.torvoza.api.iterator.DataList<T>) AppHost.<T>adapter(screen).getItems();
            if (list.size() > 0) {
                // Reading the last item makes the list load more, as scrolling to the end would.
                // An empty list is left to load its first page.
                list.get(list.size() - 1);
            }
            return list.doneLoading();
        });
        return AppHost.<T>adapter(screen).getItems();
    }

    /** The row of the screen's list at this position, as the list shows it. */
    public static android.view.View row(Activity screen, int position) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(android.R.id.list);
        // Asks the adapter for a new row view, so rows that are not laid out can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** The primary and secondary text of a row. */
    public static String rowText(Activity screen, int position) {
        android.view.View row = row(screen, position);
        return ((android.widget.TextView) row.findViewById(R.id.list_item_primary)).getText() + "|"
                + ((android.widget.TextView) row.findViewById(R.id.list_item_secondary)).getText();
    }

    /** Taps a row, or long-presses it. */
    public static void tap(Activity screen, int position, boolean longPress) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(android.R.id.list);
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(screen, position), position, position);
        } else {
            list.performItemClick(row(screen, position), position, position);
        }
    }

    /** Chooses the options-menu entry with this title. */
    public static void menu(Activity screen, int title) {
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (screen.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                ((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
                return;
            }
        }
        throw new AssertionError("no menu entry " + screen.getString(title));
    }

    /** Delivers a system broadcast to the app's receivers whose manifest filter takes it. */
    public static void broadcast(Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<android.content.BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Fails when no manifest receiver takes the intent, so a filter that stops matching is
        // noticed.
        if (receivers.isEmpty()) {
            throw new AssertionError("no receiver takes " + intent);
        }
        for (android.content.BroadcastReceiver receiver : receivers) {
            receiver.onReceive(app, intent);
        }
    }

    /** The text of the last toast shown. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // null when no toast has been shown yet.
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Opens each activity the app starts until one of this class is shown. */
    public <T extends Activity> T follow(Class<T> type) {
        return follow(type, activity -> true);
    }

    /** Opens each activity the app starts until one of this class that passes the test is shown. */
    public <T extends Activity> T follow(Class<T> type, java.util.function.Predicate<Activity> test) {
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only implicit intents are resolved here. One that resolves outside the app keeps no
            // component and is dropped, since getNextStartedActivity has already taken it off the
            // queue.
            if (next != null && next.getComponent() == null) {
                // an implicit intent reaches the app's activity whose filter matches it
                android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(next, 0);
                if (target != null && target.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                }
            }
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            // Reads current, which open() sets, so a screen already shown satisfies the wait
            // without a new start.
            return type.isInstance(current) && test.test(current);
        });
        return type.cast(current);
    }
}
