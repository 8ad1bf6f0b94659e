/*
 * Turns Branch deep-link data into app commands. Referring parameters, either passed in directly
 * or fetched for a link URL through the Branch service on a background executor, become a map
 * through UrlArgsParser and then a Command through CommandFactory. The command runs with a
 * progress dialog shown while it has a title. The Branch user session is reset before a link is
 * processed, fetched or opened. One lazily created instance is shared through getInstance.
 */
package com.garbenor.service.branchio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbenor.migraineapp.command.Command;
import com.garbenor.migraineapp.command.CommandFactory;
import com.garbenor.migraineapp.command.UrlArgsParser;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.ProgressDialogHelper;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineServiceFactory;

import io.branch.referral.Branch;

import java.util.Map;

import org.json.JSONObject;

import res.R;

import services.common.LoginRequirement;

public class BranchIOLinkProcessor {

    private final String TAG = BranchIOLinkProcessor.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static BranchIOLinkProcessor instance = null;

    /**
     * Same as the four-argument form with optionalLogin set to false.
     */
    public void processBranchIOReferringParams(final Context context, final JSONObject referringParams, boolean error) {
        processBranchIOReferringParams(context, referringParams, error, false);
    }

    public void processBranchIOReferringParams(final Context context, final JSONObject referringParams, boolean error, boolean optionalLogin) {
        // Links are dropped while any login requirement is pending; only LoginRequirement.NONE
        // lets processing go on.
        if (MigraineServiceFactory.getMigraineService().currentLoginRequirement() != LoginRequirement.NONE) {
            return;
        }

        referringParams.toString();

        // The Branch session is reset before the command is resolved and run.
        cleanupBranchIOSession(context);

        Map<String, Object> map = UrlArgsParser.getInstance().fromBranchJson(referringParams);
        Command command = CommandFactory.getInstance().resolveCommand(context, map, error, optionalLogin);

        // A null command means nothing runs and no dialog appears.
        if (command != null) {
            command.run(new Command.CommandListener() {
                @Override
                public void onExecute(Command command) {
                    // Only commands with a title show a progress dialog; the dialog is removed on
                    // both error and completion.
                    String title = command.getTitle();
                    if (title != null) {
                        ProgressDialogHelper.showProgressDialog(title, context);
                    }
                }

                @Override
                public void onError(Exception e, Command command) {
                    ProgressDialogHelper.removeDialog(context);
                    MainApplication.reportException(TAG, e);

                }

                @Override
                public void onCompleted(Command command) {
                    ProgressDialogHelper.removeDialog(context);
                }
            });
        }
    }

    private void cleanupBranchIOSession(Context context) {
        Branch branch = Branch.getInstance();

        branch.resetUserSession();
    }

    public static BranchIOLinkProcessor getInstance() {
        if (instance == null) {
            instance = new BranchIOLinkProcessor();
        }
        return instance;
    }

    public void handleClickBranchIOLink(final Context context, final String branchIOLink, final boolean silentError) {
        Branch branch = Branch.getInstance();
        branch.resetUserSession();

        ProgressDialogTask<String, JSONObject> loadDeepLinkTask = new ProgressDialogTask<String, JSONObject>(context, false,
                -1, context.getString(R.string.deepLinkLoadingMessage)) {

            @Override
            protected JSONObject doInBackground2(String... params) {
                // Runs off the main thread. The response's "data" entry must be a map, and its
                // contents become the referring parameters.
                Map map = BranchIOServiceFactory.getBranchIOService().getDeepLinkInfo(branchIOLink);
                return new JSONObject((Map) map.get("data"));
            }

            @Override
            protected void onSuccess(JSONObject result) {
                // silentError is passed as the error flag of the three-argument form, so links
                // handled here never set optionalLogin.
                processBranchIOReferringParams(context, result, silentError);
            }

            @Override
            public void onError(Exception e) {
                // A failed fetch is only reported, with the exception's message rewrapped; no
                // command runs.
                MainApplication.reportException(TAG, new RuntimeException(e.getMessage()));
            }
        };
        loadDeepLinkTask.setShowProgressDialog(true);
        // Runs on the cached thread pool declared in BranchIOService.
        loadDeepLinkTask.executeOnExecutor(BranchIOService.EXECUTOR);
    }

    public void openBranchIOUrlExternalBrowser(Activity activity, String urlString) {
        // Resets the Branch session, then opens the URL with an ACTION_VIEW intent, labelled with
        // the calling activity's simple class name.
        cleanupBranchIOSession(activity);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        UiUtils.openActivity(activity, activity.getClass().getSimpleName(), intent);
    }
}
