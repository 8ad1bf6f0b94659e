/*
 * Screen where the user enters an email address and asks for a password reset. On creation it
 * looks up the current user's email in the background and fills the field only if the user has
 * typed nothing yet. The reset button is enabled only while the field holds text. Submitting
 * checks the address, records a tracking event and calls resetPassword on
 * MigraineService.EXECUTOR. Success shows a dialog that leads to the login screen,
 * NotFoundException shows an apology dialog, and other errors go to ExceptionAwareAsyncTask's own
 * handling.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.DialogFactory;
import com.garbenor.migraineapp.view.listener.DialogListener;
import com.garbenor.migraineapp.view.task.ExceptionAwareAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import validation.EmailValidator;

public class ForgotPasswordActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener {

  private LinearLayout resetButton = null;
  private EditText emailField = null;
  public Dialog emailSentDialog = null;
  public Dialog errorDialog = null;
  private Dialog pendingDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_forgot_password);
    initViews();
    bindListeners();
  }

  private void initViews() {
    resetButton = (LinearLayout) findViewById(R.id.linear_reset_password);
    // The button starts disabled; afterTextChanged enables it once text is entered.
    resetButton.setEnabled(false);
    emailField = (EditText) findViewById(R.id.edit_text_email);
    emailField.setHint(Html.fromHtml(getString(R.string.text_enter_email_forgot_password)));
    emailField.setTypeface(AppFont.BOLD.getTypeface());
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... args) {
        String userEmail = null;
        try {
          MigraineService migraineService = MigraineServiceFactory.getMigraineService();
          // A user id of -1 skips the profile call, leaving the result null so nothing is filled
          // in.
          if (migraineService.getUserId() != -1L) {
            userEmail = migraineService.getUserProfile().getEmail();
          }
        } catch (Exception e) {
          // Any failure is logged and swallowed, so the screen just shows an empty field. The log
          // tag is MainScreenActivity's class name.
          MainApplication.logException(MainScreenActivity.class.getName(), e);
        }

        return userEmail;
      }

      @Override
      protected void onPostExecute(String result) {
        prefillEmail(result);
      }

      protected void prefillEmail(String email) {
        String typedEmail = "";
        if (emailField.getText() != null) {
          typedEmail = emailField.getText().toString().trim();
        }
        // The address is filled in only when the trimmed field is empty, so text typed while the
        // lookup was running is kept.
        if (email != null && "".equals(typedEmail)) {
          emailField.setText(email);
        }
      }

    };
    task.executeOnExecutor(MigraineService.EXECUTOR, new Void[] {});

    ((TextView) findViewById(R.id.tv_title)).setTypeface(AppFont.BOLD.getTypeface());
    ((TextView) findViewById(R.id.tv_send_password_reset)).setTypeface(AppFont.BOLD.getTypeface());
  }

  private void bindListeners() {
    resetButton.setOnClickListener(this);
    emailField.addTextChangedListener(this);
  }

  private void submitPasswordReset() {
    String email = emailField.getText().toString().trim();

    // An empty or malformed address shows a toast, and no request or tracking event is sent.
    if (email.length() == 0 || !EmailValidator.isValid(email)) {
      Toast.makeText(this, getString(R.string.msg_email_invalid), Toast.LENGTH_SHORT).show();
      return;
    }

    String eventPhase = getString(R.string.text_send_password_reset);

    MainApplication.trackEvent(this,
        MainApplication.getTrackingEventCategory(getString(R.string.text_forgot_password_screen), eventPhase));

    ExceptionAwareAsyncTask<String, Void> task = new ExceptionAwareAsyncTask<String, Void>(this) {

      @Override
      protected Void performTask(String... params) {
        MigraineServiceFactory.getMigraineService().resetPassword(params[0]);
        return null;
      }

      @Override
      protected void onTaskSuccess(Void result) {
        showEmailSentDialog();
      }

      @Override
      public void onTaskError(Exception e) {
        // NotFoundException from the service shows the apology dialog; other exceptions fall
        // through to the base class handling.
        if (e instanceof NotFoundException) {
          showNotFoundDialog();
        } else {
          super.onTaskError(e);
        }
      }

    };
    task.executeOnExecutor(MigraineService.EXECUTOR, new String[] { email });
  }

  private void showNotFoundDialog() {
    String title = getString(R.string.text_sorry);
    String message = getString(R.string.text_sorry_message);
    // The strings are read first, but no dialog is created once the activity is no longer active.
    if (!isActivityActive()) {
      return;
    }
    errorDialog = DialogFactory.createDialog(this, title, getString(R.string.text_ok), null, message, false,
        new DialogListener() {
          @Override
          public void onPositiveButtonClicked() {}

          @Override
          public void onNegativeButtonClicked() {}
        });
  }

  private void showEmailSentDialog() {
    String title = getString(R.string.text_email_sent_title);
    String message = getString(R.string.text_email_sent_message);
    if (!isActivityActive()) {
      return;
    }
    emailSentDialog = DialogFactory.createDialog(this, title, getString(R.string.text_ok), null, message,
        false, new DialogListener() {

          @Override
          public void onPositiveButtonClicked() {
            // OK opens IntroActivity on its login page.
            ForgotPasswordActivity.this.openActivity(
                IntroActivity.createLoginIntent(ForgotPasswordActivity.this));
          }

          @Override
          public void onNegativeButtonClicked() {}
        });
  }

  @Override
  protected void onDestroy() {
    // Showing dialogs are dismissed so that none stays attached to the window of a destroyed
    // activity.
    if (emailSentDialog != null && emailSentDialog.isShowing()) {
      emailSentDialog.dismiss();
    }
    if (errorDialog != null && errorDialog.isShowing()) {
      errorDialog.dismiss();
    }
    if (pendingDialog != null && pendingDialog.isShowing()) {
      pendingDialog.dismiss();
      pendingDialog = null;
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.linear_reset_password:
      submitPasswordReset();
      break;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable e) {
    // Whitespace-only text still enables the button; submitPasswordReset trims it and rejects it
    // with the toast.
    if (emailField.getText().length() > 0) {
      resetButton.setEnabled(true);
    } else {
      resetButton.setEnabled(false);
    }
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, ForgotPasswordActivity.class);
  }

}
