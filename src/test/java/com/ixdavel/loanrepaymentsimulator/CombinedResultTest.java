package com.ixdavel.loanrepaymentsimulator;

import static com.ixdavel.loanrepaymentsimulator.UserActions.keys;
import static com.ixdavel.loanrepaymentsimulator.UserActions.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CombinedResultTest {

    private static int shown(ListView list, int row, int id) {
        TextView view = list.getAdapter().getView(row, null, list).findViewById(id);
        return Integer.parseInt(view.getText().toString().replace(",", "").trim());
    }

    private static int shown(AppCompatActivity screen, int id) {
        return Integer.parseInt(((TextView) screen.findViewById(id)).getText().toString().replace(",", "").trim());
    }

    /** Presses Calculate, then adds the opened ShowResult's payments month by month (a bonus row shares its month). */
    private static void calculate(AppCompatActivity screen, int button, Map<Integer, Integer> byMonth) {
        screen.findViewById(button).performClick();
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(ShowResult.class, intent).setup().get().findViewById(R.id.result);
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            int month = shown(list, row, R.id.date);
            byMonth.put(month, (byMonth.containsKey(month) ? byMonth.get(month) : 0) + shown(list, row, R.id.sum));
        }
    }

    /** Presses 合算結果 on the start screen and opens the merged result it starts. */
    private static ShowResult2 merged() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.all).performClick();
        return Robolectric.buildActivity(ShowResult2.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void allMergesTheCheckedPlansMonthByMonth() {
        // Nothing checked: a toast, and the start screen stays.
        MainActivity empty = Robolectric.setupActivity(MainActivity.class);
        empty.findViewById(R.id.all).performClick();
        assertEquals("リストがありません", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(empty).getNextStartedActivity());
        assertFalse(empty.isFinishing());

        Map<Integer, Integer> expected = new TreeMap<>();

        // Both plans start in the coming January. Level payment (PIeven), slot 1, counted in
        // payments: 400,000 over 4 payments, 1.2 % for the first 2 payments, then 2.4 %.
        ActivityController<PIevenMortgage2> piec = Robolectric.buildActivity(PIevenMortgage2.class).setup();
        PIevenMortgage2 pie = piec.get();
        ((RadioButton) pie.findViewById(R.id.rb_select_times)).setChecked(true);
        keys(pie, R.id.amount, "4", "0", "0", "ZT", "0");
        keys(pie, R.id.firstInterest, "1", ".", "2");
        keys(pie, R.id.interest, "2", ".", "4");
        select(pie, R.id.firstInterestSpan, 1);
        select(pie, R.id.paymentSpan, 3);
        select(pie, R.id.startPayment, 0);
        pie.findViewById(R.id.piecheck).performClick();
        calculate(pie, R.id.piecalculate, expected);
        piec.pause().stop();

        // Flat principal, slot 1: 240,000 over a year at 2.4 %, 60,000 of it paid in bonus months
        // 12 and 6, picked in that order.
        ActivityController<FlatBaseMoneyMortgage2> fbmc = Robolectric.buildActivity(FlatBaseMoneyMortgage2.class).setup();
        FlatBaseMoneyMortgage2 fbm = fbmc.get();
        keys(fbm, R.id.amountFlatBaseMoney, "2", "4", "0", "ZT", "0");
        keys(fbm, R.id.bonusFlatBaseMoney, "6", "0", "ZT", "0");
        keys(fbm, R.id.interestFlatBaseMoney, "2", ".", "4");
        select(fbm, R.id.firstBonusMonthFlatBaseMoney, 11);
        select(fbm, R.id.secondBonusMonthFlatBaseMoney, 5);
        select(fbm, R.id.startPaymentFlatBaseMoney, 0);
        fbm.findViewById(R.id.fbmcheck).performClick();
        calculate(fbm, R.id.fbmcalculate, expected);
        fbmc.pause().stop();

        ShowResult2 merged = merged();
        ListView list = merged.findViewById(R.id.result2);
        Map<Integer, Integer> byMonth = new TreeMap<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            byMonth.put(shown(list, row, R.id.date2), shown(list, row, R.id.sum2));
        }
        // Each month pays what the two plans' own result screens pay that month.
        assertEquals(expected, byMonth);
        List<Integer> payments = new ArrayList<>(byMonth.values());
        // Worked out by hand. Month 3: PIeven's 200,200 left, at 0.2 % a month over 2 payments,
        // gives 200,200 * 1.002^2 * 0.002 / (1.002^2 - 1) = 100,400; flat principal pays 15,000
        // + 150,000 * 0.002 = 15,300.
        assertEquals(100400 + 15300, (int) payments.get(2));
        // Month 6, June, a bonus month: 15,000 + 105,000 * 0.002 = 15,210, and half the bonus part
        // with 6 months' interest on it: 30,000 + 60,000 * 0.012 = 30,720.
        assertEquals(15210 + 30720, (int) payments.get(5));
        int totalPaid = 0;
        for (int payment : payments) totalPaid += payment;
        assertEquals(totalPaid, shown(merged, R.id.total));
        assertEquals(totalPaid - 400000 - 240000, shown(merged, R.id.totalInterest));
    }

    @Test
    public void allTakesBonusMonthsJulyAndDecemberInTurn() {
        // Flat principal alone: 600,000 over a year from September at 1.2 %, 120,000 of it paid
        // in December and July.
        ActivityController<FlatBaseMoneyMortgage2> fbmc = Robolectric.buildActivity(FlatBaseMoneyMortgage2.class).setup();
        FlatBaseMoneyMortgage2 fbm = fbmc.get();
        keys(fbm, R.id.amountFlatBaseMoney, "6", "0", "0", "ZT", "0");
        keys(fbm, R.id.bonusFlatBaseMoney, "1", "2", "0", "ZT", "0");
        keys(fbm, R.id.interestFlatBaseMoney, "1", ".", "2");
        select(fbm, R.id.firstBonusMonthFlatBaseMoney, 6);
        select(fbm, R.id.secondBonusMonthFlatBaseMoney, 11);
        select(fbm, R.id.startPaymentFlatBaseMoney, 8);
        fbm.findViewById(R.id.fbmcheck).performClick();
        fbmc.pause().stop();

        ShowResult2 merged = merged();
        ListView list = merged.findViewById(R.id.result2);
        // Each month repays 40,000 of 480,000 with 0.1 % on what is left. December, the 4th month,
        // adds 60,000 of the bonus part with 4 months' interest on 120,000; July, the 11th, the
        // other 60,000 with 7 months' interest on it.
        assertEquals(40360 + 60480, shown(list, 3, R.id.sum2));
        assertEquals(40080 + 60420, shown(list, 10, R.id.sum2));
    }

    @Test
    public void allTakesTheLevelPaymentsFirstBonusInTheNextBonusMonth() {
        // Level payment alone: 5,000,000 with 1,000,000 of bonus at 1.0 % over 10 years from
        // August, bonus months July and December; the first bonus falls in December, 5 months on.
        ActivityController<PIevenMortgage2> piec = Robolectric.buildActivity(PIevenMortgage2.class).setup();
        PIevenMortgage2 pie = piec.get();
        keys(pie, R.id.amount, "5", "ZT", "ZT", "ZT");
        keys(pie, R.id.bonus, "1", "ZT", "ZT", "ZT");
        keys(pie, R.id.firstInterest, "1");
        select(pie, R.id.firstInterestSpan, 9);
        select(pie, R.id.paymentSpan, 9);
        select(pie, R.id.firstBonusMonth, 6);
        select(pie, R.id.startPayment, 7);
        pie.findViewById(R.id.piecheck).performClick();
        piec.pause().stop();

        ShowResult2 merged = merged();
        // The interest the plan's own result screen shows, worked out by hand for issue 16.
        assertEquals(257815, shown(merged, R.id.totalInterest));
    }

    @Test
    public void allShowsThePrepaidLevelPaymentsBalanceInBonusAndPrepaymentMonths() {
        // Level payment alone: 1,200,000 with 300,000 of bonus at 1.8 % over 12 payments from
        // April, bonus June and December, 100,000 prepaid in September, 25,000 of it off the bonus.
        ActivityController<PIevenMortgage2> piec = Robolectric.buildActivity(PIevenMortgage2.class).setup();
        PIevenMortgage2 pie = piec.get();
        ((RadioButton) pie.findViewById(R.id.rb_select_times)).setChecked(true);
        keys(pie, R.id.amount, "1", "2", "ZT", "ZT", "0");
        keys(pie, R.id.bonus, "3", "ZT", "ZT", "0");
        keys(pie, R.id.firstInterest, "1", ".", "8");
        select(pie, R.id.firstInterestSpan, 11);
        select(pie, R.id.paymentSpan, 11);
        select(pie, R.id.startPayment, 3);
        pie.findViewById(R.id.kuriage).performClick();
        ActivityController<KuriageSetting> setting = Robolectric.buildActivity(KuriageSetting.class, Shadows.shadowOf(pie).getNextStartedActivity()).setup();
        piec.pause().stop();
        select(setting.get(), R.id.kuriageMonth, 8);
        keys(setting.get(), R.id.kuriageNumber, "1", "ZT", "ZT", "0");
        setting.get().findViewById(R.id.kuriageOK).performClick();
        piec = Robolectric.buildActivity(PIevenMortgage2.class, Shadows.shadowOf(setting.get()).getNextStartedActivity()).setup();
        setting.pause().stop();
        piec.get().findViewById(R.id.kuriageCheck).performClick();
        piec.get().findViewById(R.id.piecheck).performClick();
        piec.pause().stop();

        ListView list = merged().findViewById(R.id.result2);
        // What is left is the level part's balance, as the plan's own schedule shows it, plus the
        // bonus part's: June 676,515 + 150,000; September 377,022 + 125,000; December 151,179 + 0.
        assertEquals(676515 + 150000, shown(list, 2, R.id.amount2));
        assertEquals(377022 + 125000, shown(list, 5, R.id.amount2));
        assertEquals(151179, shown(list, 8, R.id.amount2));
    }
}
