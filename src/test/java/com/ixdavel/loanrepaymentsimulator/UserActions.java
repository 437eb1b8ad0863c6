package com.ixdavel.loanrepaymentsimulator;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowLooper;

/** What a user does on the screens: keys on the keypad, picks in a spinner. */
final class UserActions {

    /** Focuses a field and presses the keypad's keys (their tags), as a user does. */
    static void keys(AppCompatActivity screen, int field, String... tags) {
        screen.findViewById(field).requestFocus();
        View pad = screen.getSupportFragmentManager().findFragmentById(R.id.button_pad).getView();
        for (String tag : tags) {
            pad.findViewWithTag(tag).performClick();
        }
    }

    /** Picks a spinner position; it takes effect on the next layout pass, as on Android. */
    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }
}
