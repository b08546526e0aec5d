/*
 * Builds a print form for the single file carried by this activity's intent and sends the print
 * job. onCreateSpecific reads the user's printers and closes the activity with a toast if they
 * cannot be fetched or there are none. Otherwise it sets the title, fills the printer spinner,
 * wires the page-range fields and binds the print button. On click, the form values become a
 * PrintingOptions, and the selected printer prints the file on an AsyncTask while a progress
 * dialog shows. getIntent wraps the platform intent in the nested Intent type, so getFile works
 * wherever the intent is read.
 */
package com.torvoza.android.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvilix.torvoza.api.AbstractFile;
import com.fenvilix.torvoza.api.printing.Printer;
import com.fenvilix.torvoza.api.printing.PrintingOptions;
import com.torvoza.android.MemoryIntent;
import com.torvoza.android.R;
import com.torvoza.android.base.Activity;
import com.torvoza.android.general.DialogUtils;
import com.torvoza.android.list2.ListDataAdapter;
import com.torvoza.android.util.Log;

import java.util.Collection;

public class PrintActivity extends Activity {
  /**
   * Set in fillPrintersSpinner and read by the print click handler, which is bound afterwards, to
   * get the chosen Printer.
   */
  private Spinner printerSpinner;

  @Override
  protected void onCreateSpecific(Bundle savedInstanceState) {
    Collection<Printer> printers;

    try {
      // Any failure along this chain is logged, shown as a server error, and ends the activity
      // before any view setup runs.
      printers = getIntent().getFile().getSession().getUser().getPrinters();
    } catch (Exception e) {
      Log.e("", e);
      DialogUtils.showToast(this, R.string.server_error);
      finish();
      return;
    }
    // Both null and an empty collection end the activity here, so the spinner filled below always
    // has at least one printer to select.
    if ((printers == null) || printers.isEmpty()) {
      DialogUtils.showToast(this, R.string.no_printers);
      finish();
      return;
    }

    // These steps run only after both early returns above are passed, so fillPrintersSpinner can
    // fetch the printers again without handling failure.
    customTitle();
    fillPrintersSpinner();
    bindPagesEnablementLogic();
    bindPrintAction();
  }

  /**
   * Enables the from and to fields only while the page-range radio button is checked, and clears
   * their focus when it is unchecked.
   */
  private void bindPagesEnablementLogic() {
    final RadioButton pagesRadioButton = (RadioButton) findViewById(R.id.pages);
    pagesRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText from = (EditText) findViewById(R.id.from);
        EditText to = (EditText) findViewById(R.id.to);
        from.setEnabled(isChecked);
        to.setEnabled(isChecked);
        if (isChecked) {
          // Focus moves to from only if neither field already has it, so a user typing in to is
          // not pulled back.
          if (!from.isFocused() && !to.isFocused()) {
            from.requestFocus();
          }
        } else {
          from.clearFocus();
          to.clearFocus();
        }

      }
    });
  }

  private void fillPrintersSpinner() {
    printerSpinner = (Spinner) findViewById(R.id.printer);

    ListDataAdapter<Printer> listDataAdapter = new ListDataAdapter<Printer>(this,
        android.R.layout.simple_list_item_1);
    // Each row uses simple_list_item_1, whose single text1 view receives the printer name.
    listDataAdapter.setBinder(new ListDataAdapter.Binder<Printer>() {

      public void bind(Printer item, View view) {
        TextView printerNameTextView = (TextView) view.findViewById(android.R.id.text1);
        printerNameTextView.setText(item.getName());
      }

    });

    Collection<Printer> printers;
    try {
      // This is the same call that already succeeded in onCreateSpecific, so a failure here is
      // wrapped in a RuntimeException rather than shown to the user.
      printers = getIntent().getFile().getSession().getUser().getPrinters();
    } catch (Exception e) {
      throw new RuntimeException("Should not happen", e);
    }
    listDataAdapter.addAll(printers);

    printerSpinner.setAdapter(listDataAdapter);
  }

  private void bindPrintAction() {
    Button printButton = (Button) findViewById(R.id.print);
    printButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        EditText copiesEditText = (EditText) findViewById(R.id.copies);

        // An empty field, or text that isn't a number, makes parseInt throw.
        int copies;
        try {
          copies = Integer.parseInt(copiesEditText.getText().toString());
        } catch (NumberFormatException e) {
          // To avoid application crash
          DialogUtils.showToast(v.getContext(), R.string.invalid_form_params);
          return;
        }

        // Stays null unless the page-range option is checked, and is passed as null to
        // PrintingOptions in that case.
        String pages = null;
        RadioButton pagesRadioButton = (RadioButton) findViewById(R.id.pages);
        if (pagesRadioButton.isChecked()) {
          EditText from = (EditText) findViewById(R.id.from);
          EditText to = (EditText) findViewById(R.id.to);
          // For from "3" and to "7" this gives "3-7"; the field contents are not checked for
          // digits or order.
          pages = from.getText().toString() + "-" + to.getText().toString();

          // If either field is empty, the handler shows a toast and stops before any job is
          // created; the joined string built above is then discarded.
          if (from.getText().toString().equals("") || to.getText().toString().equals("")) {
            // To avoid application crash
            DialogUtils.showToast(v.getContext(), R.string.invalid_form_params);
            return;
          }

        }

        PrintingOptions.Orientation orientation;
        RadioButton landscape = (RadioButton) findViewById(R.id.landscape);
        // Only the landscape button is read; any other state of the group gives Portrait.
        orientation = landscape.isChecked() ? PrintingOptions.Orientation.Landscape
            : PrintingOptions.Orientation.Portrait;

        CheckBox grayscaleCheckBox = (CheckBox) findViewById(R.id.grayscale);
        boolean grayscale = grayscaleCheckBox.isChecked();

        CheckBox fitToPageCheckBox = (CheckBox) findViewById(R.id.scale_to_fit);
        boolean fitToPage = fitToPageCheckBox.isChecked();

        final PrintingOptions printingOptions = new PrintingOptions(copies, pages, orientation,
            grayscale, fitToPage, null);

        // Captured as final so the background task below can use it after the handler returns.
        final Printer printer = (Printer) printerSpinner.getSelectedItem();

        DialogUtils.showProgressDialog(v.getContext(), R.string.printing_sending);
        // The print call runs off the UI thread; onPostExecute then dismisses the progress dialog
        // back on the UI thread.
        new AsyncTask<Object, Object, Boolean>() {

          @Override
          protected Boolean doInBackground(Object... params) {
            try {
              printer.print(getIntent().getFile(), printingOptions);
            } catch (Exception e) {
              Log.e("Error printing file: " + getIntent().getFile(), e);
              return false;
            }
            return true;
          }
          @Override
          protected void onPostExecute(Boolean success) {
            DialogUtils.dismissProgressDialog();

            // Success closes the form; on failure the form stays open with its values, so the user
            // can press print again.
            if (success) {
              DialogUtils.showToast(getBaseContext(), R.string.printing_sent);
              PrintActivity.this.finish();
            } else {
              DialogUtils.showToast(getBaseContext(), R.string.server_error);
            }
          }

        }.execute();

      }
    });
  }

  private void customTitle() {
    TextView titleText = (TextView) findViewById(R.id.title);
    titleText.setText(getIntent().getFile().getName());
  }

  @Override
  protected int getContentViewLayoutId() {
    return R.layout.print;
  }

  /**
   * Carries the AbstractFile to print. Callers use the public constructor to start this activity,
   * while the private one wraps an incoming platform intent in getIntent.
   */
  public static class Intent extends MemoryIntent<AbstractFile> {
    public Intent(Context packageContext, AbstractFile abstractFile) {
      super(packageContext, abstractFile, PrintActivity.class);
    }

    private Intent(android.content.Intent intent) {
      super(intent);
    }

    public AbstractFile getFile() {
      return getInstance();
    }
  }

  /**
   * On the first call, the platform intent is replaced through setIntent by a wrapping Intent;
   * later calls find it already wrapped and return it as is.
   */
  @Override
  public Intent getIntent() {
    if (!(super.getIntent() instanceof Intent)) {
      setIntent(new Intent(super.getIntent()));
    }
    return (Intent) super.getIntent();
  }
}
