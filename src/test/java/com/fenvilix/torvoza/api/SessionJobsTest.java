/*
 * Tests account and session calls against SERVER. These are logging in and reconnecting with a
 * valtoken, creating an account before it is validated, the devices and services an account lists,
 * and the licence and upgrade checks. Each test takes its own address from StandInFixture.email
 * with a different prefix.
 */
package com.fenvilix.torvoza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvilix.torvoza.api.exception.EmailNotValidatedException;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;

import java.util.List;

public class SessionJobsTest {

    private static final TorvozaStandIn SERVER = StandInFixture.SERVER;

    @Test
    public void logInReconnectWithTheValtokenAndRefuseAWrongPassword() throws Exception {
        String email = StandInFixture.email("login");
        // The password holds a space and an &, which must be escaped in a query and still have to
        // match on login.
        SERVER.addAccount(email, "secret pass&1");
        TorvozaAPI session = TorvozaAPI.login(email, "secret pass&1");
        assertEquals(email, session.getUser().getEmail());

        // The valtoken from the first session opens a second session for the same user without the
        // password.
        TorvozaAPI again = TorvozaAPI.connect(session.getValtoken());
        assertEquals(session.getUser().getUserid(), again.getUser().getUserid());

        // A wrong password and an unknown token both fail with NotAuthorizedException.
        try {
            TorvozaAPI.login(email, "wrong");
            fail();
        } catch (NotAuthorizedException expected) {
        }
        try {
            TorvozaAPI.connect("no-such-token");
            fail();
        } catch (NotAuthorizedException expected) {
        }
    }

    @Test
    public void createAnAccountOnceAndSignInOnlyOnceItIsValidated() throws Exception {
        String email = StandInFixture.email("new");
        // createAccount returns a valtoken that already opens a session with no devices, even
        // while login with the password is still refused.
        String valtoken = TorvozaAPI.createAccount(email, "pw");
        TorvozaAPI session = TorvozaAPI.connect(valtoken);
        assertTrue(session.getUser().listDevices().isEmpty());
        // A second account for the same address fails with NotAvailableException, whatever the
        // password.
        try {
            TorvozaAPI.createAccount(email, "other");
            fail();
        } catch (NotAvailableException expected) {
        }
        // Login with the password stays refused with EmailNotValidatedException until the address
        // is validated.
        try {
            TorvozaAPI.login(email, "pw");
            fail();
        } catch (EmailNotValidatedException expected) {
        }
    }

    @Test
    public void devicesAndServicesOfTheAccount() throws Exception {
        String email = StandInFixture.email("devices");
        TorvozaStandIn.Account account = SERVER.addAccount(email, "pw");
        SERVER.addDevice(account, "Cloud", "xce:cloud", StandInFixture.folder("a.txt"));
        SERVER.addDevice(account, "PC", "xce:pppc", StandInFixture.folder("b.txt"));
        SERVER.addDevice(account, "Printer", "xce:printer", StandInFixture.folder());
        User user = TorvozaAPI.login(email, "pw").getUser();

        // Devices are expected back in the order they were added: cloud, PC, printer.
        List<Device> devices = user.listDevices();
        assertEquals(3, devices.size());
        Device cloud = devices.get(0);
        Device pc = devices.get(1);
        assertTrue(cloud.isTorvozaCloud() && cloud.isOnline() && cloud.isPayedLicense());
        assertTrue(pc.isTorvozaPC());
        // The cloud device has a paid licence and the PC does not; the printer device is expected
        // to report itself offline.
        assertFalse("the licence is refused", pc.isPayedLicense());
        assertFalse("a printer is no file service", devices.get(2).isOnline());

        List<FileService> services = user.listServices();
        // Only the cloud and PC devices yield file services, in that order; the printer shows up
        // in the printing-service and printer lists instead.
        assertEquals(2, services.size());
        assertEquals(cloud.getId(), services.get(0).getDeviceId());
        assertTrue(services.get(0).getTotalSpace() > 0);
        assertTrue(services.get(0).isSupportBackup());
        assertEquals(1, user.listPrintingServices().size());
        assertEquals(1, user.getPrinters().size());

        // Registering an existing device id passes, while an unknown id fails with
        // NoSuchDeviceException.
        user.registerDevice(cloud.getId());
        try {
            user.registerDevice("not_existing_device");
            fail();
        } catch (NoSuchDeviceException expected) {
        }
    }

    @Test
    public void everyLicenceIsRefused() throws Exception {
        // Whatever auth code is given, the licence is expected to come back not valid.
        License license = License.verifyAuthCode("ABCD-1234");
        assertFalse(license.valid());
    }

    @Test
    public void upgradeIsOfferedToAnOlderVersionOnly() throws Exception {
        // Version 1.9.3 is offered an upgrade whose URL lies under SERVER's root; version 2.0
        // needs none, and its URL is null.
        Upgrade older = Upgrade.checkUpgrade(Upgrade.SKU.ppdrive, Upgrade.HWVERSION.WIN64, Upgrade.PRODUCT.torvoza, "1.9.3");
        assertTrue(older.needUpgrade());
        assertTrue(older.getUpgradeUrl().toString().startsWith(SERVER.getRoot()));
        Upgrade current = Upgrade.checkUpgrade(Upgrade.SKU.ppdrive, Upgrade.HWVERSION.MAC, Upgrade.PRODUCT.torvoza, "2.0");
        assertFalse(current.needUpgrade());
        assertNull(current.getUpgradeUrl());
    }
}
