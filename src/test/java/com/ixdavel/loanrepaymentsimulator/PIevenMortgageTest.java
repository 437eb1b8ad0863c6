package com.ixdavel.loanrepaymentsimulator;

import static com.ixdavel.loanrepaymentsimulator.UserActions.keys;
import static com.ixdavel.loanrepaymentsimulator.UserActions.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The level-payment loan (元利均等) as a user drives it: calculate, prepay, compare. Every figure
 * expected here is worked out by hand from the inputs: the level payment P·r/(1−(1+r)^−n) cut to
 * whole yen, each month's interest the balance × r cut to whole yen, the last payment clearing the
 * balance. 1.2% a year is r = 0.1% a month, 2.4% is 0.2%.
 */
@RunWith(RobolectricTestRunner.class)
public class PIevenMortgageTest {

    @Test
    public void calculatesALoanWhoseRateChangesAndBackKeepsTheSlot() {
        ActivityController<PIevenMortgage2> screen = openCalculator();
        PIevenMortgage2 pie = screen.get();
        click(pie, R.id.pierb2);
        click(pie, R.id.rb_select_times);
        keys(pie, R.id.amount, "1", "2", "ZT", "ZT", "0");
        keys(pie, R.id.firstInterest, "1", ".", "2");
        keys(pie, R.id.interest, "2", ".", "4");
        select(pie, R.id.firstInterestSpan, 5);
        select(pie, R.id.paymentSpan, 11);
        ActivityController<ShowResult> result = Robolectric.buildActivity(ShowResult.class, press(screen, R.id.piecalculate)).setup();

        // 1,200,000 over 12 payments: 100,651 a month at 0.1%, interest 1,200 + 1,100 + 1,000 + 901
        // + 801 + 701, leaving 601,797; then 101,002 a month at 0.2% over 6, interest 1,203 + 1,003
        // + 803 + 603 + 402 + 201. Total interest 9,918.
        assertEquals("9,918", text(result.get(), R.id.totalInterest));
        assertEquals("1,209,918", text(result.get(), R.id.total));
        List<Integer> seventh = row(result.get(), 7);
        assertEquals(101002, (int) seventh.get(5));

        result.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = Shadows.shadowOf(result.get()).getNextStartedActivity();
        PIevenMortgage2 again = Robolectric.buildActivity(PIevenMortgage2.class, back).setup().get();
        assertTrue(((Checkable) again.findViewById(R.id.pierb2)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.rb_select_times)).isChecked());
        assertEquals("1,200,000", text(again, R.id.amount));
        assertEquals(11, ((Spinner) again.findViewById(R.id.paymentSpan)).getSelectedItemPosition());
        assertTrue(again.findViewById(R.id.piecalculate).isEnabled());

        // Backspaced to nothing, the amount reads "  0": Calculate must go off.
        keys(again, R.id.amount, "BS", "BS", "BS", "BS", "BS", "BS", "BS");
        assertEquals("0", text(again, R.id.amount).trim());
        assertFalse(again.findViewById(R.id.piecalculate).isEnabled());
    }

    @Test
    public void sameBonusMonthsGiveAToastAndNoResult() {
        PIevenMortgage2 pie = openCalculator().get();
        keys(pie, R.id.amount, "1", "2", "ZT", "ZT", "0");
        keys(pie, R.id.firstInterest, "1", ".", "2");
        select(pie, R.id.firstBonusMonth, 11);
        assertFalse(pie.findViewById(R.id.piecalculate).isEnabled());
        // Calculate is off; its own check refuses too.
        pie.findViewById(R.id.piecalculate).performClick();
        assertEquals("ボーナス月が同じです", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(pie).getNextStartedActivity());
    }

    @Test
    public void prepaymentEndsTheScheduleSooner() {
        ActivityController<PIevenMortgage2> screen = openCalculator();
        PIevenMortgage2 pie = screen.get();
        keyOneYearLoan(pie);
        assertFalse(pie.findViewById(R.id.kuriageCheck).isEnabled());

        ActivityController<KuriageSetting> setting = Robolectric.buildActivity(KuriageSetting.class, press(screen, R.id.kuriage)).setup();
        select(setting.get(), R.id.kuriageMonth, 2);
        keys(setting.get(), R.id.kuriageNumber, "3", "ZT", "ZT", "0");
        screen = Robolectric.buildActivity(PIevenMortgage2.class, press(setting, R.id.kuriageOK)).setup();
        click(screen.get(), R.id.kuriageCheck);
        ShowResult result = Robolectric.buildActivity(ShowResult.class, press(screen, R.id.piecalculate)).setup().get();

        // Payments of 100,651 (see above), 300,000 prepaid with the third (year 1, March, from a
        // January start): interest 1,200 + 1,100 + 1,000, then 601 + 501 + 401 + 300 + 200 on
        // 601,347 down to 100,095, which the ninth payment clears with 100 interest.
        assertEquals("5,403", text(result, R.id.totalInterest));
        ListView rows = result.findViewById(R.id.result);
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals(400651, (int) row(result, 3).get(5));
        assertEquals(100651, (int) row(result, 8).get(5));
        assertEquals(100195, (int) row(result, 9).get(5));
    }

    @Test
    public void theLastMonthCanBeTheFirstPrepayment() {
        ActivityController<KuriageSetting> setting = Robolectric.buildActivity(KuriageSetting.class, press(openCalculator(), R.id.kuriage)).setup();
        select(setting.get(), R.id.kuriageYear, 34);
        select(setting.get(), R.id.kuriageMonth, 11);
        assertTrue(setting.get().findViewById(R.id.kuriageOK).isEnabled());
    }

    @Test
    public void comparesTwoSlotsSideBySide() {
        ActivityController<PIevenMortgage2> screen = openCalculator();
        PIevenMortgage2 pie = screen.get();
        keyOneYearLoan(pie);
        click(pie, R.id.piecompchk);
        click(pie, R.id.pierb2);
        keys(pie, R.id.amount, "2", "4", "ZT", "ZT", "0");
        keys(pie, R.id.firstInterest, "2", ".", "4");
        click(pie, R.id.piecompchk);
        ComparePIE compare = Robolectric.buildActivity(ComparePIE.class, press(screen, R.id.piecompare)).setup().get();

        ListView list = compare.findViewById(R.id.compare_all);
        View both = list.getAdapter().getView(0, null, list);
        // Slot 1, 12 payments: interest 1,200 + 1,100 + 1,000 + 901 + 801 + 701 + 601 + 501 + 401 +
        // 301 + 200 + 100. Slot 2, 1 year, 2,400,000 at 0.2%: 202,609 a month, interest 4,800 +
        // 4,404 + 4,007 + 3,610 + 3,212 + 2,813 + 2,414 + 2,013 + 1,612 + 1,210 + 808 + 404.
        assertEquals("100,651", text(both, R.id.compare_all_monthly1));
        assertEquals("7,807", text(both, R.id.compare_all_total_interest1));
        assertEquals("202,609", text(both, R.id.compare_all_monthly2));
        assertEquals("31,307", text(both, R.id.compare_all_total_interest2));
        assertEquals("2,431,307", text(both, R.id.compare_all_total_amount2));
    }

    private static ActivityController<PIevenMortgage2> openCalculator() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.pieven).performClick();
        return Robolectric.buildActivity(PIevenMortgage2.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Keys 1,200,000 at 1.2% over 12 payments, counted in payments, into the current slot. */
    private static void keyOneYearLoan(PIevenMortgage2 pie) {
        click(pie, R.id.rb_select_times);
        keys(pie, R.id.amount, "1", "2", "ZT", "ZT", "0");
        keys(pie, R.id.firstInterest, "1", ".", "2");
        select(pie, R.id.firstInterestSpan, 11);
    }

    /** Presses a button that leaves the screen; the screen is paused as Android does. */
    private static Intent press(ActivityController<?> screen, int button) {
        screen.get().findViewById(button).performClick();
        Intent next = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        screen.pause().stop();
        return next;
    }

    private static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> row(ShowResult result, int index) {
        ListView rows = result.findViewById(R.id.result);
        return (List<Integer>) rows.getAdapter().getItem(index);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    private static String text(View parent, int view) {
        return ((TextView) parent.findViewById(view)).getText().toString();
    }
}
