/*
 * Checks the menu screen: its seven buttons are shown, the goPlay button starts an ACTION_VIEW
 * intent for the app's market page, and a rating dialog appears only from the fifth start.
 * Pressing that dialog's positive button opens the same market page.
 */
package com.ixdavel.loanrepaymentsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsItsSevenButtons() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] ids = {R.id.goPlay, R.id.pieven, R.id.flatBaseMoney, R.id.flatRevolving, R.id.constantPayment, R.id.all, R.id.loan_advise_menu};
        for (int id : ids) {
            Button button = main.findViewById(id);
            assertTrue(button.isShown());
        }
    }

    @Test
    public void goPlayOpensTheStorePage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.goPlay).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixdavel.loanrepaymentsimulator", store.getDataString());
    }

    @Test
    public void asksForARatingAfterEnoughStartsAndNotBefore() {
        // Starts one to four each build a new MainActivity, and none may show a dialog; the count
        // carries over between these builds within the test.
        for (int i = 1; i < 5; i++) {
            Robolectric.setupActivity(MainActivity.class);
            assertNull("start " + i, ShadowDialog.getLatestDialog());
        }
        // The fifth start is the first to show the rating dialog.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work the button posts runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ixdavel.loanrepaymentsimulator", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
