/*
 * Drives the fixed-payment screen the way a user would: open() reaches it from MainActivity and
 * keys an amount and a yearly rate into slot 1, and addTiers() opens the tier screen from it, runs
 * a lambda that keys balance thresholds and payments there, then returns a new ConstantPayment
 * built from the intent the tier screen sends back. Tiers pair a balance ("price") with the
 * monthly payment made while the balance is at or above it. The tests check the schedule
 * ShowResult draws from those tiers, the toast when a payment cannot cover interest, and that each
 * slot keeps its own fields. One test builds ConstantPaymentClass directly.
 */
package com.ixdavel.loanrepaymentsimulator;

import static com.ixdavel.loanrepaymentsimulator.UserActions.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConstantPaymentTest {

    /** Presses Add_Rate's own buttons with the given field focused. */
    private static void rateKeys(Add_Rate screen, int field, int... buttons) {
        // The Add_Rate buttons type into whichever field holds focus, so each call moves focus
        // first; a later call for the same field appends to what is already there unless it starts
        // with clear2.
        screen.findViewById(field).requestFocus();
        for (int b : buttons) screen.findViewById(b).performClick();
    }

    /** From the main screen, keys amount and rate into slot 1 and returns the screen with its controller. */
    private static ActivityController<ConstantPayment> open(String[] amount, String[] rate) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.constantPayment).performClick();
        // The screen must be built from the intent MainActivity started, not a bare one, so it
        // opens as the main screen launched it.
        ActivityController<ConstantPayment> cp = Robolectric.buildActivity(ConstantPayment.class, shadowOf(main).getNextStartedActivity()).setup();
        keys(cp.get(), R.id.amountConstantPayment, amount);
        keys(cp.get(), R.id.interestConstantPayment, rate);
        return cp;
    }

    /** Opens Add_Rate from add1 (the slot is saved as the screen pauses), runs the given entry and closes it. */
    private static ConstantPayment addTiers(ActivityController<ConstantPayment> cp, java.util.function.Consumer<Add_Rate> entry) {
        cp.get().findViewById(R.id.add1).performClick();
        Intent toAddRate = shadowOf(cp.get()).getNextStartedActivity();
        cp.pause().stop();
        ActivityController<Add_Rate> add = Robolectric.buildActivity(Add_Rate.class, toAddRate).setup();
        entry.accept(add.get());
        add.get().findViewById(R.id.close2).performClick();
        Intent back = shadowOf(add.get()).getNextStartedActivity();
        // Both old screens are destroyed before the new ConstantPayment is built, so anything the
        // returned screen shows has to come back through the intent or the slot saved on pause.
        add.pause().stop().destroy();
        cp.destroy();
        return Robolectric.buildActivity(ConstantPayment.class, back).setup().get();
    }

    @Test
    public void tiersGiveTheScheduleAndItsTotals() {
        // 100,000 at 12.5 %: a month's interest is balance * 0.125 / 12 = balance / 96, rounded down.
        ActivityController<ConstantPayment> cp = open(new String[]{"1", "0", "0", "0", "0", "0"}, new String[]{"1", "2", ".", "5"});
        ConstantPayment back = addTiers(cp, add -> {
            // a tier keyed by mistake and deleted; then the first tier (any balance, 20,000 a month)
            // and from 50,000 pay 30,000
            rateKeys(add, R.id.price, R.id.zero2);
            // This keys 25,000 as the payment; the tier it makes is deleted two lines on, so only
            // the later tiers reach the schedule.
            rateKeys(add, R.id.payment, R.id.two2, R.id.five2, R.id.zero_two2, R.id.zero2);
            add.findViewById(R.id.ok2).performClick();
            add.findViewById(R.id.deleteList).performClick();
            assertEquals(0, ((ListView) add.findViewById(R.id.payList)).getAdapter().getCount());
            assertEquals(View.GONE, add.findViewById(R.id.deleteList).getVisibility());
            // clear2 comes first because the payment field still holds the deleted tier's 25,000.
            rateKeys(add, R.id.payment, R.id.clear2, R.id.two2, R.id.zero2, R.id.zero2, R.id.zero2, R.id.zero2);
            add.findViewById(R.id.ok2).performClick();
            rateKeys(add, R.id.price, R.id.five2, R.id.zero2, R.id.zero2, R.id.zero2, R.id.zero2);
            rateKeys(add, R.id.payment, R.id.clear2, R.id.three2, R.id.zero_two2, R.id.zero_two2);
            add.findViewById(R.id.ok2).performClick();
        });
        ListView tiers = back.findViewById(R.id.cplv1);
        // Two tiers are left: 20,000 from a threshold of 0 and 30,000 from a threshold of 50,000.
        assertEquals(2, tiers.getAdapter().getCount());
        // slot 2 holds nothing yet; back on slot 1 its amount, rate and tiers return
        back.findViewById(R.id.cpr2).performClick();
        assertEquals("0", ((TextView) back.findViewById(R.id.amountConstantPayment)).getText().toString());
        assertEquals(0, tiers.getAdapter().getCount());
        // With no tiers in slot 2 the button is disabled, and it is enabled again once slot 1 is
        // chosen.
        assertFalse(back.findViewById(R.id.cpCalculate).isEnabled());
        back.findViewById(R.id.cpr1).performClick();
        assertEquals(2, tiers.getAdapter().getCount());
        assertTrue(back.findViewById(R.id.cpCalculate).isEnabled());

        back.findViewById(R.id.cpCalculate).performClick();
        Intent toResult = shadowOf(back).getNextStartedActivity();
        ShowResult result = Robolectric.buildActivity(ShowResult.class, toResult).setup().get();
        // balance 100,000: interest 1,041, pays 30,000 -> 71,041; interest 740 -> 41,781;
        // below 50,000 pays 20,000: interest 435 -> 22,216; interest 231 -> 2,447; last: 2,447 + 25.
        assertEquals("2,472", ((TextView) result.findViewById(R.id.totalInterest)).getText().toString().trim());
        assertEquals("102,472", ((TextView) result.findViewById(R.id.total)).getText().toString().trim());
        ListView rows = result.findViewById(R.id.result);
        // Five payment rows and the starting row: 30,000, 30,000, 20,000, 20,000 and the final
        // 2,472.
        assertEquals(6, rows.getAdapter().getCount());
    }

    @Test
    public void aPaymentBelowTheInterestGivesTheToastAndNoResult() {
        // 1,000,000 at 12.5 % costs 10,416 of interest the first month; the tier pays 10,000.
        ActivityController<ConstantPayment> cp = open(new String[]{"1", "ZT", "ZT", "ZT"}, new String[]{"1", "2", ".", "5"});
        ConstantPayment back = addTiers(cp, add -> {
            rateKeys(add, R.id.price, R.id.one2);
            rateKeys(add, R.id.payment, R.id.one2, R.id.zero2, R.id.zero_two2, R.id.zero2);
            add.findViewById(R.id.ok2).performClick();
        });
        // The button is enabled, so the refusal comes from the calculation and not from the button
        // state.
        assertTrue(back.findViewById(R.id.cpCalculate).isEnabled());
        back.findViewById(R.id.cpCalculate).performClick();
        assertEquals("支払い額が利子を下回っています", ShadowToast.getTextOfLatestToast());
        // A null intent shows the toast replaced the result screen rather than came with it.
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void aTierAtTheLoanAmountIsPaidThenTheLowerTiers() {
        // 1,000,000 at 4.8 %: a month's interest is balance * 0.004, rounded down.
        ActivityController<ConstantPayment> cp = open(new String[]{"1", "ZT", "ZT", "ZT"}, new String[]{"4", ".", "8"});
        ConstantPayment back = addTiers(cp, add -> {
            rateKeys(add, R.id.price, R.id.one2);
            rateKeys(add, R.id.payment, R.id.two2, R.id.zero2, R.id.zero_two2, R.id.zero2);
            add.findViewById(R.id.ok2).performClick();
            rateKeys(add, R.id.price, R.id.clear2, R.id.five2, R.id.zero_two2, R.id.zero_two2, R.id.zero2);
            rateKeys(add, R.id.payment, R.id.clear2, R.id.four2, R.id.zero_two2, R.id.zero_two2);
            add.findViewById(R.id.ok2).performClick();
            rateKeys(add, R.id.price, R.id.clear2, R.id.one2, R.id.zero_two2, R.id.zero_two2, R.id.zero_two2);
            rateKeys(add, R.id.payment, R.id.clear2, R.id.five2, R.id.five2, R.id.zero_two2, R.id.zero2);
            add.findViewById(R.id.ok2).performClick();
        });
        back.findViewById(R.id.cpCalculate).performClick();
        ShowResult result = Robolectric.buildActivity(ShowResult.class, shadowOf(back).getNextStartedActivity()).setup().get();
        // month 1 pays 55,000 (interest 4,000) -> 949,000, so 40,000 in months 2 to 14 -> 466,880,
        // then 20,000: 39 payments after the starting row, 66,113 of interest in all.
        ListView rows = result.findViewById(R.id.result);
        // getItem returns Object, so each row is cast to the list of figures it holds; in these
        // rows index 4 is the month's interest and index 5 the payment.
        @SuppressWarnings("unchecked")
        java.util.function.IntFunction<java.util.List<Integer>> row = k -> (java.util.List<Integer>) rows.getAdapter().getItem(k);
        assertEquals(40, rows.getAdapter().getCount());
        // Row 1 pays 55,000 because the balance of 1,000,000 meets the top tier; after it the
        // balance is 949,000, so rows 2 to 14 pay 40,000, and row 15 drops to 20,000 once the
        // balance falls below 500,000.
        assertEquals(java.util.Arrays.asList(4000, 55000, 40000, 40000, 20000), java.util.Arrays.asList(
                row.apply(1).get(4), row.apply(1).get(5), row.apply(2).get(5), row.apply(14).get(5), row.apply(15).get(5)));
        assertEquals("66,113", ((TextView) result.findViewById(R.id.totalInterest)).getText().toString().trim());
    }

    @Test
    public void afterComingBackEachSlotKeepsItsOwnValues() {
        ActivityController<ConstantPayment> cp = open(new String[]{"1", "0", "0", "0", "0", "0"}, new String[]{"1", "2", ".", "5"});
        // away to the tier screen and back to this same screen, so onStart runs again
        cp.get().findViewById(R.id.add1).performClick();
        // Pausing, stopping and restarting the same instance makes onStart run again; the test
        // then checks that this second run does not mix the two slots' fields.
        ConstantPayment screen = cp.pause().stop().restart().resume().get();
        TextView amount = screen.findViewById(R.id.amountConstantPayment);
        screen.findViewById(R.id.cpr2).performClick();
        // Keying 5 into slot 2 must not overwrite slot 1's 100,000, which the next two checks read
        // back.
        keys(screen, R.id.amountConstantPayment, "5");
        screen.findViewById(R.id.cpr1).performClick();
        assertEquals("100,000", amount.getText().toString().trim());
        assertEquals("12.5", ((TextView) screen.findViewById(R.id.interestConstantPayment)).getText().toString());
        screen.findViewById(R.id.cpr2).performClick();
        assertEquals("5", amount.getText().toString().trim());
    }

    @Test
    public void noTierListPaysTheGivenPayment() {
        // No screen hands the class an empty or null tier list, so it is called directly.
        // 100,000 at 12.5 %, 30,000 a month: interest 1,041, 740, 435, then 127 on the last 12,216.
        for (java.util.List<java.util.List<Integer>> none : java.util.Arrays.asList(null, new java.util.ArrayList<java.util.List<Integer>>())) {
            // The rate is passed as a fraction, 0.125 for 12.5 %, and the start month is the
            // current date; with no tiers the 30,000 payment applies at every balance.
            ConstantPaymentClass schedule = new ConstantPaymentClass(100000, 30000, 0.125, java.util.Calendar.getInstance(), none);
            // Four payments: 30,000 three times, then 12,343 to clear the last 12,216 with its 127
            // of interest.
            assertEquals(4, schedule.getPaymentTimes());
            assertEquals(2343, schedule.getTotalInterest());
        }
    }

    @Test
    public void the00KeyPassesOverAnEmptyField() {
        // Empty key lists leave slot 1's amount and rate untouched, and the entry never presses
        // ok2, so no tier is added.
        addTiers(open(new String[0], new String[0]), add -> {
            rateKeys(add, R.id.price, R.id.zero_two2);
            rateKeys(add, R.id.payment, R.id.zero_two2);
            assertEquals("", ((TextView) add.findViewById(R.id.price)).getText().toString());
            assertEquals("", ((TextView) add.findViewById(R.id.payment)).getText().toString());
        });
    }
}
