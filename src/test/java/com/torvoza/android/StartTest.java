package com.torvoza.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.fenvilix.torvoza.api.StandInFixture;
import com.torvoza.android.login.LoginPage;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signingInReachesTheLibrary() throws Exception {
        String email = StandInFixture.email("start");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", StandInFixture.folder("a.jpg"));

        AppHost host = new AppHost();
        host.launch();
        LoginPage login = host.follow(LoginPage.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.loginBtn).performClick();
        Library library = host.follow(Library.class);
        assertEquals(email, library.getIntent().getSession().getUser().getEmail());
    }
}
