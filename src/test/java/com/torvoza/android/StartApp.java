package com.torvoza.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvoza.android.login.LoginPage;
import com.torvoza.android.login.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with the launcher intent, signs in with -Demail and -Dpassword by filling the
 * login page, and prints the screen reached and its visible text. Run it as the README says; the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        LoginPage login = host.follow(LoginPage.class);
        ((EditText) login.findViewById(R.id.email)).setText(System.getProperty("email"));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password"));
        login.findViewById(R.id.loginBtn).performClick();
        // an empty field keeps the login page, which says so in a toast
        Activity reached = host.follow(Activity.class,
                a -> a == login ? AppHost.toast() != null : !(a instanceof Splash));
        System.out.println("Screen: " + reached.getClass().getName());
        print(reached.getWindow().getDecorView());
        if (AppHost.toast() != null) {
            System.out.println("Toast: " + AppHost.toast());
        }
    }

    private static void print(View view) {
        // Hidden views are skipped with their children, so only visible text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
