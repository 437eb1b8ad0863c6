/*
 * Opens the screen behind the main menu's flatRevolving button with the intent the menu started,
 * keys values through the shared key helper, and checks that Calculate stays off while either the
 * amount or the payment is zero. It then builds the result screen from the intent Calculate
 * started and reads its totals and last schedule row. A second test calls the calculating class
 * directly for the payment count.
 */
package com.ixdavel.loanrepaymentsimulator;

import static com.ixdavel.loanrepaymentsimulator.UserActions.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlatRevolvingTest {

    @Test
    public void flatPrincipalGivesTheScheduleAndItsTotals() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.flatRevolving).performClick();
        // The screen is built from the intent MainActivity actually started, so it receives
        // whatever extras the menu put there.
        FlatRevolving fr = Robolectric.buildActivity(FlatRevolving.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View calculate = fr.findViewById(R.id.frcaluclate);
        keys(fr, R.id.interestFlatRevolving, "1", "2", ".", "5");
        // A field backspaced to zero ("  0") must leave Calculate disabled, as "C" does.
        keys(fr, R.id.amountFlatRevolving, "1", "BS");
        assertFalse(calculate.isEnabled());
        keys(fr, R.id.amountFlatRevolving, "1", "0", "0", "0", "0", "0");
        // The amount is 100,000 by now, but a payment backspaced to zero must still keep Calculate
        // off.
        keys(fr, R.id.frpayment, "3", "BS");
        assertFalse(calculate.isEnabled());
        // "ZT" appends two zeros, so these keys give 3, 30, 3,000, then 30,000.
        keys(fr, R.id.frpayment, "3", "0", "ZT", "0");
        assertTrue(calculate.isEnabled());

        calculate.performClick();
        ShowResult result = Robolectric.buildActivity(ShowResult.class, shadowOf(fr).getNextStartedActivity()).setup().get();
        // 100,000 at 12.5 %, 30,000 of principal a month; interest is balance / 96 rounded down:
        // 1,041 on 100,000, 729 on 70,000, 416 on 40,000, then the last 10,000 with 104.
        assertEquals("2,290", ((TextView) result.findViewById(R.id.totalInterest)).getText().toString().trim());
        assertEquals("102,290", ((TextView) result.findViewById(R.id.total)).getText().toString().trim());
        ListView rows = result.findViewById(R.id.result);
        // Five rows: the starting row plus four payments of 30,000, 30,000, 30,000 and 10,000.
        assertEquals(5, rows.getAdapter().getCount());
        View last = rows.getAdapter().getView(4, null, rows);
        assertEquals("10,000", ((TextView) last.findViewById(R.id.principal)).getText().toString().trim());
        // The last payment is its 10,000 of principal plus 104 of interest.
        assertEquals("10,104", ((TextView) last.findViewById(R.id.sum)).getText().toString().trim());
    }

    @Test
    public void thePaymentCountLeavesOutOnlyTheStartingRow() {
        // No screen asks for the count, so the class is called directly: 100,000 paid 30,000 a
        // month takes 30,000, 30,000, 30,000 and the last 10,000.
        assertEquals(4, new FlatRevolvingClass(100000, 30000, 0.125, java.util.Calendar.getInstance()).getPaymentTimes());
    }
}
