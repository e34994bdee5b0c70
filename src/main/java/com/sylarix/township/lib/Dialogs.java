package com.sylarix.township.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sylarix.lib.LogHelper;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixMarketing;

import java.io.File;

/**
 * The game's plain dialogs, all on the activity kept by onCreate. The show methods may be called
 * from any thread; the dialogs are built and shown on the UI thread.
 */
public class Dialogs {

    private static Activity mActivity;
    private static AlertDialog mAssertDialog;

    public static void onCreate(Activity activity) {
        mActivity = activity;
    }

    public static AlertDialog.Builder newAlertDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    /**
     * Shows the dialog unless the activity is finishing.
     */
    public static void showDialog(final Dialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing())
                    dialog.show();
            }
        });
    }

    /**
     * Explains why a permission is needed; OK runs onOk (the request).
     */
    public static void showRequestPermissionDialog(final String msg, final Runnable onOk) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(newAlertDialogBuilder(mActivity).setMessage(msg).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onOk.run();
                            }
                        }).create());
            }
        });
    }

    /**
     * Tells that a permission was denied; closing the dialog in any way runs onClose.
     */
    public static void showPermissionDeniedDialog(final String msg, final Runnable onClose) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = newAlertDialogBuilder(mActivity).setMessage(msg)
                        .setPositiveButton(Util.getText("CloseButton"), null).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onClose.run();
                    }
                });
                showDialog(dialog);
            }
        });
    }

    /**
     * One assert dialog at a time: a new one closes the one shown, so onPause can close it.
     */
    public static void showAssertDialog(final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                assertDialogOnPause();
                mAssertDialog = newAlertDialogBuilder(mActivity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).create();
                showDialog(mAssertDialog);
            }
        });
    }

    /**
     * Closes a shown assert dialog.
     */
    public static void assertDialogOnPause() {
        if (mAssertDialog != null) {
            mAssertDialog.dismiss();
            mAssertDialog = null;
        }
    }

    /**
     * A problem report (debug builds, two-finger double tap): the text typed in the dialog goes to
     * a mail app with ACTION_SEND, with the logs that LogHelper's flags select zipped into
     * Sylarix.REPORT_PATH as attachment (none when noLogs or NO_ATTACH_TO_MAIL is set).
     *
     * @param text   the text the field starts with
     * @param title  the dialog's and the mail's title; null gives "Report a problem"
     * @param onSent run once the report is handed to the mail app; may be null
     */
    public static void createAsanaTaskDialog(final String text, final boolean noLogs, String title, final Runnable onSent) {
        final String subject = (title != null) ? title : "Report a problem";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText edit = new EditText(mActivity);
                edit.setText(text);
                edit.setHint("Describe the problem");
                showDialog(newAlertDialogBuilder(mActivity).setTitle(subject).setView(edit)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendReport(subject, edit.getText().toString(), noLogs, onSent);
                            }
                        }).create());
            }
        });
    }

    /**
     * Zipping the logs may run logcat, so it is done off the UI thread.
     */
    private static void sendReport(final String subject, final String description, final boolean noLogs, final Runnable onSent) {
        Util.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                File zip = (noLogs || LogHelper.isEnabledFor(LogHelper.NO_ATTACH_TO_MAIL)) ? null
                        : LogHelper.createLogsZip(LogHelper.getEnabledFlags(), Sylarix.REPORT_PATH + "/problem_report.zip");
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(zip != null ? "application/zip" : "text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, description);
                if (zip != null)
                    SylarixMarketing.attach(mActivity, intent, zip);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.startActivity(Intent.createChooser(intent, subject));
                        if (onSent != null)
                            onSent.run();
                    }
                });
            }
        });
    }

    private static void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }
}
