/*
 * A small replacement for the RateThisApp library, which no registry here serves. onStart counts
 * the app's starts; once there have been LAUNCH_TIMES of them, showRateDialogIfNeeded asks the
 * user to rate the app. Rating opens the store page and ends the asking; "later" starts the count
 * again.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateThisApp {
    static final int LAUNCH_TIMES = 5;
    private static final String PREFS = "RateThisApp";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";

    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || prefs.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("このアプリを評価")
                .setMessage("よろしければ、ストアでこのアプリを評価してください。")
                .setPositiveButton("評価する", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("後で", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .show();
    }
}
