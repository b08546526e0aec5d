/*
 * Exercises the print screen reached from a cloud file's long-press options: choosing between an
 * own and a shared printer, the page-range and copies fields and their refusals, and the job the
 * fixture server stores for the chosen printer. The print helper signs in and reads the device
 * list, so it must run after the accounts and devices are set up. Without any printer the screen
 * closes at once.
 */
package com.torvoza.android.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.fenvilix.torvoza.api.StandInFixture;
import com.fenvilix.torvoza.api.printing.Printer;
import com.torvoza.android.AppHost;
import com.torvoza.android.R;
import com.torvoza.android.files.Devices;
import com.torvoza.android.files.FileOption;
import com.torvoza.android.files.Files;
import com.torvoza.standin.TorvozaStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {

    private final AppHost host = new AppHost();

    /** Signs in, opens the cloud files and chooses Print on the first one. */
    private PrintActivity print(String email) {
        // The true flag of tap long-presses row 0, opening the options dialog; the loop clicks the
        // entry whose text resource is R.string.print.
        host.signIn(email).findViewById(R.id.files_image).performClick();
        Devices devices = host.follow(Devices.class);
        AppHost.loaded(devices);
        AppHost.tap(devices, 0, false);
        Files files = host.follow(Files.class);
        AppHost.loaded(files);
        AppHost.tap(files, 0, true);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < options.getListView().getAdapter().getCount(); i++) {
            if (((FileOption) options.getListView().getAdapter().getItem(i)).getTextRes() == R.string.print) {
                options.getListView().performItemClick(null, i, i);
            }
        }
        return host.follow(PrintActivity.class);
    }

    @Test
    public void aFileIsPrintedWithItsOptionsOnAnOwnOrSharedPrinterAndBadInputIsRefused() throws Exception {
        // A second account owns the Office printer and shares it with the signed-in user; its jobs
        // folder receives whatever is printed there.
        String friend = StandInFixture.email("friend");
        File friendJobs = StandInFixture.folder();
        TorvozaStandIn.Service shared = StandInFixture.SERVER.addDevice(StandInFixture.SERVER.addAccount(friend, "pw"),
                "Office printer", "xce:printer", friendJobs);
        String email = StandInFixture.email("printing");
        TorvozaStandIn.Account account = StandInFixture.SERVER.addAccount(email, "pw");
        StandInFixture.SERVER.addDevice(account, "Cloud", "xce:cloud", StandInFixture.folder("letter.txt"));
        File jobs = StandInFixture.folder();
        StandInFixture.SERVER.addDevice(account, "Home printer", "xce:printer", jobs);
        // After sharing, the user sees two printers: their own Home printer first and the shared
        // Office printer at index 1.
        StandInFixture.SERVER.sharePrinter(shared, email);

        PrintActivity print = print(email);
        Spinner printers = (Spinner) print.findViewById(R.id.printer);
        assertEquals(2, printers.getAdapter().getCount());
        assertEquals("Office printer", ((Printer) printers.getAdapter().getItem(1)).getName());

        EditText from = (EditText) print.findViewById(R.id.from);
        EditText to = (EditText) print.findViewById(R.id.to);
        // The from and to fields stay disabled while all pages are chosen and are enabled only
        // with the pages option.
        assertFalse(from.isEnabled() || to.isEnabled());
        RadioButton pages = (RadioButton) print.findViewById(R.id.pages);
        pages.performClick();
        assertTrue(from.isEnabled() && to.isEnabled());
        // Focus goes to the to field before switching away, so the later check shows that picking
        // pages again focuses from, not the field focused last.
        to.requestFocus();
        print.findViewById(R.id.all).performClick();
        assertFalse(from.isEnabled() || to.isEnabled());
        pages.performClick();
        assertTrue(from.isFocused());

        // Each print below must be refused: from without to, then an empty copies field, then
        // 99999999999 copies, which exceeds the largest int (2147483647).
        from.setText("2");
        print.findViewById(R.id.print).performClick();
        assertEquals(print.getString(R.string.invalid_form_params), AppHost.toast());
        to.setText("3");
        ((EditText) print.findViewById(R.id.copies)).setText("");
        print.findViewById(R.id.print).performClick();
        assertEquals(print.getString(R.string.invalid_form_params), AppHost.toast());
        // The refusal text is the same as before, so the toast is reset for the next assertion to
        // see a new toast rather than the earlier one.
        org.robolectric.shadows.ShadowToast.reset();
        ((EditText) print.findViewById(R.id.copies)).setText("99999999999");
        print.findViewById(R.id.print).performClick();
        assertEquals(print.getString(R.string.invalid_form_params), AppHost.toast());

        ((EditText) print.findViewById(R.id.copies)).setText("2");
        print.findViewById(R.id.landscape).performClick();
        print.findViewById(R.id.grayscale).performClick();
        // Index 1 selects the shared Office printer, so the job must land in friendJobs and not in
        // jobs.
        printers.setSelection(1);
        print.findViewById(R.id.print).performClick();
        AppHost.waitUntil(() -> print.getString(R.string.printing_sent).equals(AppHost.toast()));
        assertTrue(print.isFinishing());
        // Sorting by path puts the document before the options file, which the two index reads
        // rely on; every option value is a JSON string, such as pagerange "2-3" built from the
        // from and to fields.
        File[] kept = friendJobs.listFiles();
        Arrays.sort(kept);
        assertEquals(2, kept.length);
        assertEquals("content of letter.txt", new String(java.nio.file.Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));
        String options = new String(java.nio.file.Files.readAllBytes(kept[1].toPath()), StandardCharsets.UTF_8);
        assertTrue(options, options.contains("\"numcopies\":\"2\"") && options.contains("\"pagerange\":\"2-3\"")
                && options.contains("\"pageorientation\":\"landscape\"") && options.contains("\"grayscale\":\"1\""));
        // The Home printer's folder stays empty, since only the selected printer receives the job.
        assertEquals(0, jobs.listFiles().length);
    }

    @Test
    public void withoutPrintersThePrintScreenCloses() throws Exception {
        // The account has only a cloud device, so opening the print screen shows the no-printers
        // toast and the screen finishes itself.
        String email = StandInFixture.email("noprinter");
        StandInFixture.SERVER.addDevice(StandInFixture.SERVER.addAccount(email, "pw"), "Cloud", "xce:cloud",
                StandInFixture.folder("letter.txt"));
        PrintActivity print = print(email);
        assertEquals(print.getString(R.string.no_printers), AppHost.toast());
        assertTrue(print.isFinishing());
    }
}
