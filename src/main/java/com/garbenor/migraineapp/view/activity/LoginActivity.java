/*
 * Signs the user in with email and password, a Facebook session, or a Google token, each through
 * its own SafeAsyncTask kept in loginTask; a new one starts only when no task is running. Each
 * start also schedules a one-second TimeoutRunnable, which onLoginResult and onLoginError cancel
 * after clearing loginInProgress. A successful result opens MainScreenActivity and finishes this
 * one; invalid credentials show a dialog. loginInProgress is saved and restored across recreation
 * so onResume can retry, onPause cancels the running task, and the Facebook and Google helpers are
 * forwarded lifecycle and activity-result callbacks.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.garbenor.auth.LoginException;
import com.garbenor.auth.LoginResult;
import com.garbenor.auth.LoginStatus;
import com.garbenor.util.EmailValidator;
import com.garbenor.util.StringUtils;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.login.GoogleLoginHelper;
import com.garbenor.migraineapp.login.LoginCallback;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.DatePickerHelper;
import com.garbenor.migraineapp.view.task.SafeAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseFragmentActivity implements TextWatcher,
        OnClickListener, OnEditorActionListener, StatusCallback, LoginCallback {

    /**
     * Tag passed to MainApplication.logException when Facebook or Google errors are reported.
     */
    static final String TAG = LoginActivity.class.getName();
    EditText emailField;
    private EditText passwordField = null;
    private LinearLayout forgotPassLayout, nextAccountLayout;
    private LoginButton facebookLoginButton;
    private UiLifecycleHelper lifecycleHelper;
    GoogleLoginHelper googleLoginHelper;

    private Dialog errorDialog = null;
    private Dialog progressDialog = null;

    private TextView nextAccountText = null;
    private TextView nextText = null;
    private TextView forgotPassText = null;
    private TextView passOrLoginText = null;
    private TextView titleText = null;

    // true if the login is in progress
    boolean loginInProgress;
    /**
     * Holds whichever of the three login tasks was started last; its RUNNING status is what blocks
     * a second login from starting.
     */
    SafeAsyncTask<String, LoginResult> loginTask;
    /**
     * Replaced on every login start and cancelled without interrupting when a result or error
     * arrives.
     */
    private ScheduledFuture<?> timeoutFuture;
    MigraineService migraineService = MigraineServiceFactory.getMigraineService();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Created with this activity as the StatusCallback, so Facebook session changes arrive in
        // call().
        lifecycleHelper = new UiLifecycleHelper(this, this);
        lifecycleHelper.onCreate(savedInstance);
        setContentView(R.layout.activity_login);
        initViews();

        googleLoginHelper = new GoogleLoginHelper(this, savedInstance, this);
        googleLoginHelper.setProgressMessage(getResources().getString(R.string.logging_in_with_google));
        // False on a first launch, when there is no saved state.
        loginInProgress = savedInstance != null && savedInstance.getBoolean("LOGIN_IN_PROGRESS");
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        // A task cancelled in onPause is dropped so the RUNNING checks do not look at it again.
        if(loginTask != null && loginTask.isCancelled()) loginTask = null;
        // Priority order: a Google token passed in the intent first, then an already open Facebook
        // session, which is replayed through call(), and only then a pending email login.
        String token = getIntent().getStringExtra("GOOGLE_AUTH_TOKEN");
        if(StringUtils.isEmpty(token)) {
            if(Session.getActiveSession().isOpened()) {
                call(Session.getActiveSession(), Session.getActiveSession().getState(), null);
            } else if(loginInProgress){
                attemptLogin();
            }
        } else {
            onGoogleToken(token, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
        googleLoginHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        lifecycleHelper.onSaveInstanceState(outstate);
        googleLoginHelper.saveState(outstate);
        // Written after both helpers have saved their own state into the same bundle.
        outstate.putBoolean("LOGIN_IN_PROGRESS", loginInProgress);
    }

    private void initViews() {
        emailField = (EditText) findViewById(R.id.edit_text_register_email);
        emailField.setHint(Html.fromHtml(getString(R.string.text_enter_email_register)));
        emailField.setTypeface(AppFont.REGULAR.getTypeface());

        // An email passed in the intent wins; otherwise LastAccountEmailTask tries to fill the
        // field.
        String intentEmail = getIntent().getStringExtra("EMAIL_LOGIN");
        if (!StringUtils.isEmpty(intentEmail)) {
            emailField.setText(intentEmail);
        } // if not try to use the prefilled email
        else new LastAccountEmailTask(this).execute();

        passwordField = (EditText) findViewById(R.id.edit_text_password);
        passwordField.setHint(Html.fromHtml(getString(R.string.text_enter_password)));
        passwordField.setTypeface(AppFont.REGULAR.getTypeface());

        nextAccountText = (TextView) findViewById(R.id.text_next_account);
        nextAccountText.setTypeface(AppFont.BOLD.getTypeface());

        nextText = (TextView) findViewById(R.id.text_next);
        nextText.setTypeface(AppFont.BOLD.getTypeface());

        forgotPassText = (TextView) findViewById(R.id.text_forgot_pass);
        forgotPassText.setTypeface(AppFont.BOLD.getTypeface());

        passOrLoginText = (TextView) findViewById(R.id.text_pass_or_login);
        passOrLoginText.setTypeface(AppFont.BOLD.getTypeface());

        titleText = (TextView) findViewById(R.id.text_title_login);
        titleText.setTypeface(AppFont.BOLD.getTypeface());

        emailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        passwordField.setOnEditorActionListener(this);

        forgotPassLayout = (LinearLayout) findViewById(R.id.linear_forgot_pass);
        forgotPassLayout.setOnClickListener(this);

        nextAccountLayout = (LinearLayout) findViewById(R.id.linear_next_account);
        nextAccountLayout.setOnClickListener(this);
        // Stays disabled until both fields have text; afterTextChanged toggles it.
        nextAccountLayout.setEnabled(false);

        facebookLoginButton = (LoginButton)findViewById(R.id.facebookLogin);
        facebookLoginButton.setTypeface(AppFont.BOLD.getTypeface());
        facebookLoginButton.setBackgroundResource(R.drawable.btn_facebook_signin);
        facebookLoginButton.setReadPermissions("email");
        facebookLoginButton.setOnClickListener(new FacebookClickListener(this));
        facebookLoginButton.setOnErrorListener(new FacebookErrorListener(this));

        Button googleButton = (Button) findViewById(R.id.googleLogin);
        googleButton.setTypeface(AppFont.BOLD.getTypeface());

        googleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.google_icon, 0, 0, 0);
        googleButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_10));

        googleButton.setOnClickListener(new GoogleClickListener(this));
    }

    /**
     * The email is trimmed but the password is taken exactly as typed. A badly formed email only
     * shows a dialog, and a valid one is silently ignored while a task is still running.
     */
    private void attemptLogin() {
        String username = emailField.getText().toString().trim();

        final String password = passwordField.getText().toString();

        if(!EmailValidator.isValid(username)) {
            errorDialog = DatePickerHelper.showDialog(this, getString(R.string.text_login_email_wrong_format),
                    null, "OK", null, false, new WrongFormatListener(this));
        } else if (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The timeout is scheduled before the task starts, so timeoutFuture is set by the time
            // the result or error handlers cancel it.
            timeoutFuture = scheduleTimeout();
            loginTask = new LoginTask(this, this);
            loginTask.execute(username, password);
        }
    }


    /**
     * Returns true only for LoginException, after showing a toast, so the caller is left to handle
     * any other exception.
     */
    private boolean onLoginError(Exception e) {
        loginInProgress = false;
        timeoutFuture.cancel(false);
        boolean handled = false;
        if(e instanceof LoginException) {
            Toast.makeText(this, getString(R.string.msg_syc_error_occurred), Toast.LENGTH_SHORT).show();
            handled = true;
        }
        return handled;
    }

    /**
     * token is null for the email path and carries the Google token otherwise, which picks between
     * the two failure dialogs. On success the user's first name goes out as "patientName",
     * RESULT_OK is set, and the activity finishes. Invalid credentials show a dialog only while
     * the activity is active, and other statuses do nothing beyond clearing state.
     */
    private void onLoginResult(String token, LoginResult result) {
        loginInProgress = false;
        timeoutFuture.cancel(false);
        if(result.getStatus() == LoginStatus.SUCCESS) {
            Bundle b = new Bundle();
            b.putString("patientName", result.getUser().getFirstName());
            launchActivityWithExtras(this, MainScreenActivity.class, b);
            setResult(RESULT_OK);
            finish();
        } else if(isActive() && result.getStatus() == LoginStatus.INVALID_CREDENTIALS) {
            if(token == null) {
                errorDialog = DatePickerHelper.showDialog(
                        this, getString(R.string.text_login_fail), null, getString(R.string.text_ok), null, false, new LoginFailListener(this));
            } else {
                errorDialog = DatePickerHelper.showDialog(
                        this, String.format(Locale.getDefault(),getString(R.string.login_with_token_invalid_credentials_error), token), null, getString(R.string.text_ok), null, false, new InvalidTokenListener(this));
            }
        }
    }

    /**
     * Uses a fresh single-thread scheduler per login. Shutting it down right after scheduling
     * still lets the delayed task fire once after 1000 ms, and then lets its thread end.
     */
    private ScheduledFuture<?> scheduleTimeout() {
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();
        ScheduledFuture<?> future = ex.schedule(new TimeoutRunnable(this), 1000, TimeUnit.MILLISECONDS);
        ex.shutdown();
        return future;
    }


    @Override
    public void onPause() {
        // Cancels with interruption; onResume later drops the cancelled task.
        if(loginTask != null) loginTask.cancel(true);
        lifecycleHelper.onPause();
        super.onPause();

    }

    @Override
    protected void onStop() {
        lifecycleHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The error dialog is cancelled only while showing, but the progress dialog whenever it
        // exists.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
            errorDialog = null;
        }

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        lifecycleHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_forgot_pass:
                launchActivity(this, ForgotPasswordActivity.class);
                break;
            case R.id.linear_next_account:
                attemptLogin();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable edit) {
        // Both fields register this watcher, so editing either one re-checks whether both are
        // non-empty.
        if (emailField.getText().length() > 0 && passwordField.getText().length() > 0) {
            nextAccountLayout.setEnabled(true);
        } else {
            nextAccountLayout.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * An opened session starts FacebookLoginTask with the access token unless a login task is
     * already running. Every other case hides the keyboard and reports any exception except a user
     * cancel with a toast and a log entry.
     */
    @Override
    public void call(Session session, SessionState state,
                     Exception exception) {
        if (state.isOpened() && (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING)) {
            timeoutFuture = scheduleTimeout();
            loginTask = new FacebookLoginTask(this, this);
            loginTask.execute(session.getAccessToken());
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            if (exception != null && !(exception instanceof FacebookOperationCanceledException)) {
                Toast.makeText(this, getString(R.string.msg_error_occurred), Toast.LENGTH_SHORT).show();
                MainApplication.logException(TAG, exception);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (view.getId()) {
            case R.id.edit_text_password:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    handled = true;
                }
                break;
        }
        return handled;
    }

    @Override
    public void onGoogleToken(String token, Exception e) {

        if (token != null && (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING)) {

            timeoutFuture = scheduleTimeout();
            loginTask = new GoogleTokenLoginTask(this, this, token);
            loginTask.execute(token);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            if (e != null) {
                Toast.makeText(this, getString(R.string.msg_error_occurred), Toast.LENGTH_SHORT).show();
                MainApplication.logException(TAG, e);
            }
        }
    }
}
