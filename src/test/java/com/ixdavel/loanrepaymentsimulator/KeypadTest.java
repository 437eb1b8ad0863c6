/*
 * Checks that the key pad fragment on the flatRevolving screen types into whichever field has
 * focus. Keys are found by their tags, and moving focus to the rate field leaves the amount as it
 * was.
 */
package com.ixdavel.loanrepaymentsimulator;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    @Test
    public void keysReachTheFocusedField() {
        FlatRevolving screen = Robolectric.setupActivity(FlatRevolving.class);
        View pad = screen.getSupportFragmentManager().findFragmentById(R.id.button_pad).getView();
        EditText amount = screen.findViewById(R.id.amountFlatRevolving);
        EditText rate = screen.findViewById(R.id.interestFlatRevolving);
        amount.requestFocus();
        // "C" clears first; "ZT" appends two zeros and the field groups digits, so 12 becomes
        // "1,200".
        for (String key : new String[]{"C", "1", "2", "ZT"}) {
            pad.findViewWithTag(key).performClick();
        }
        assertEquals("1,200", amount.getText().toString().trim());
        // "BS" drops the last digit: 1200 becomes 120.
        pad.findViewWithTag("BS").performClick();
        assertEquals("120", amount.getText().toString().trim());
        pad.findViewWithTag("C").performClick();
        assertEquals("0", amount.getText().toString());

        rate.requestFocus();
        for (String key : new String[]{"C", ".", "5"}) {
            pad.findViewWithTag(key).performClick();
        }
        // "." straight after "C" gives "0.", then "5"; the rate is shown without grouping or
        // padding.
        assertEquals("0.5", rate.getText().toString());
        assertEquals("0", amount.getText().toString());
    }
}
