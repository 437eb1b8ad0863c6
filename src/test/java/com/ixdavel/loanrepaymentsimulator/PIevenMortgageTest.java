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

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    @Test
    public void decemberIsABonusMonthInShortTerms() {
        // 1,200,000 with 300,000 of bonus at 1.8 %, 12 payments from April: June's bonus carries 3
        // months' interest, 1,350, so 151,350; December's 6 months' on the 150,000 left, 1,350.
        ActivityController<PIevenMortgage2> screen = openCalculator();
        keyLoan(screen.get(), true, "1200000", "300000", "1.8", null, 11, 11);
        select(screen.get(), R.id.startPayment, 3);
        ShowResult result = calculate(screen);
        assertEquals(151350, (int) bonusRow(result, 1).get(5));
        assertEquals(Arrays.asList(-2, 150000, 1350, 151350), columns(bonusRow(result, 2)));
        assertEquals("11,493", text(result, R.id.totalInterest));

        // Reopened, the same loan with 100,000 prepaid in September, a quarter of it, 25,000, off
        // the bonus part: December's bonus clears the 125,000 left with 3 months' interest on
        // 150,000 and 3 on 125,000, 675 + 562.
        screen = openCalculator();
        ActivityController<KuriageSetting> setting = Robolectric.buildActivity(KuriageSetting.class, press(screen, R.id.kuriage)).setup();
        select(setting.get(), R.id.kuriageMonth, 8);
        keys(setting.get(), R.id.kuriageNumber, "1", "ZT", "ZT", "0");
        screen = Robolectric.buildActivity(PIevenMortgage2.class, press(setting, R.id.kuriageOK)).setup();
        click(screen.get(), R.id.kuriageCheck);
        result = calculate(screen);
        assertEquals(Arrays.asList(-2, 125000, 1237, 126237), columns(bonusRow(result, 2)));

        // 1,000,000 with 200,000 of bonus, 7 payments July to January: December lies in the term.
        PIevenMortgage2 pie = openCalculator().get();
        keyLoan(pie, true, "1000000", "200000", "1.5", null, 6, 6);
        select(pie, R.id.startPayment, 6);
        assertTrue(pie.findViewById(R.id.piecalculate).isEnabled());
    }

    @Test
    public void bonusMonthsNotSixMonthsApart() {
        // 5,000,000 with 1,000,000 of bonus at 1.0 %, 10 years from August, bonus July and
        // December: the first bonus, in December, carries 5 months' interest, 1,000,000 × 0.01 /
        // 12 × 5 = 4,166; July's 7 months' on the 951,522 left, 5,550; December's 5 months' on
        // 904,428, 3,768.
        ActivityController<PIevenMortgage2> screen = openCalculator();
        keyLoan(screen.get(), false, "5000000", "1000000", "1", null, 9, 9);
        select(screen.get(), R.id.firstBonusMonth, 6);
        select(screen.get(), R.id.startPayment, 7);
        ShowResult result = calculate(screen);
        assertEquals(Arrays.asList(-1, 48478, 4166, 52644), columns(bonusRow(result, 1)));
        assertEquals(5550, (int) bonusRow(result, 2).get(4));
        assertEquals(3768, (int) bonusRow(result, 3).get(4));
        assertEquals("257,815", text(result, R.id.totalInterest));
        assertEquals("254,285円", text(result, R.id.max_preserved_tax));
    }

    @Test
    public void rateChangeAfterBonusesReamortisesTheBonusesLeft() {
        // 12,000,000 with 3,000,000 of bonus, 0.9 % for 5 years then 1.6 %, 15 years from July:
        // June's bonus before the first payment is none of the 10 paid by payment 60, so the
        // 2,044,547 left is spread over the 20 still to come, 111,031 each from the 11th.
        ActivityController<PIevenMortgage2> screen = openCalculator();
        keyLoan(screen.get(), false, "12000000", "3000000", ".9", "1.6", 4, 14);
        select(screen.get(), R.id.startPayment, 6);
        ShowResult result = calculate(screen);
        assertEquals(Arrays.asList(-11, 94675, 16356, 111031), columns(bonusRow(result, 11)));
        assertEquals(111020, (int) bonusRow(result, 30).get(5));
        assertEquals("1,141,716", text(result, R.id.totalInterest));
        assertEquals("819,077円", text(result, R.id.max_preserved_tax));

        // 3,000,000 with 600,000 of bonus, 1 % for 6 payments then 2 %, 60 payments from April:
        // June's bonus, 61,508, is paid at 1 %; the 539,992 left goes at 2 % over 9 bonuses,
        // 63,038 each, the first of them with 539,992 × 0.02 / 2 = 5,399 interest.
        screen = openCalculator();
        keyLoan(screen.get(), true, "3000000", "600000", "1", "2", 5, 59);
        select(screen.get(), R.id.startPayment, 3);
        result = calculate(screen);
        assertEquals(Arrays.asList(-2, 57639, 5399, 63038), columns(bonusRow(result, 2)));
        assertEquals("141,039", text(result, R.id.totalInterest));
    }

    @Test
    public void prepaidScheduleFollowsARateChange() {
        // The prepayment screen sets the term to the first-rate span, so only a direct call gives
        // a change inside it. 1,200,000 with 300,000 of bonus, 1.2 % for 6 payments then 2.4 %,
        // 21 payments from July, 120,000 prepaid with the third (90,000 off the 900,000 monthly
        // part): 43,330 a month, interest 900, 857, 815, 682, 639, 597 at 0.1 %; December's bonus
        // 101,202 with 3 months' interest on 300,000 and 3 on 270,000. In January the 554,510 left
        // is spread over 15 payments at 0.2 %, 37,561 each, the first with 1,109 interest; the
        // 170,508 of bonus left over the 2 bonuses to come at 1.2 % a half year, 86,791 each, June's
        // with 2,046 interest.
        List<Map<Integer, Double>> twoRates = Arrays.asList(rates(1, .012), rates(7, .024));
        List<List<Integer>> rows = new PIEvenClass2(1200000, 21, 300000, 6, .012, new GregorianCalendar(2027, Calendar.JUNE, 1),
                twoRates, 6, 12, 3, 120000, 0, 0, 0, 0).getEachStatusList();
        assertEquals(Arrays.asList(7, 36452, 1109, 37561), columns(scheduleRow(rows, 7)));
        assertEquals(Arrays.asList(-2, 84745, 2046, 86791), columns(scheduleRow(rows, -2)));
    }

    @Test
    public void bonusPaymentAfterARateChangeTakesThatChangesRate() {
        // 1,200,000 with 300,000 of bonus over 24 payments from January, no bonus paid before the
        // change in payment 5: the 4 bonuses are 300,000 at 1.2 % a half year, 77,263 each.
        Calendar december = new GregorianCalendar(2026, Calendar.DECEMBER, 1);
        List<Map<Integer, Double>> threeRates = Arrays.asList(rates(1, .012), rates(3, .018), rates(5, .024));
        assertEquals(77263, new PIEvenClass(1200000, 24, 300000, 6, .012, december, threeRates, 6, 12).getSecondBonusPayment());
        // The same with the changes in one map, the later one in payment 3.
        Map<Integer, Double> oneMap = rates(1, .012);
        oneMap.put(3, .024);
        december = new GregorianCalendar(2026, Calendar.DECEMBER, 1);
        assertEquals(77263, new PIEvenClass2(1200000, 24, 300000, 6, .012, december, Arrays.asList(oneMap), 6, 12,
                0, 0, 0, 0, 0, 0).getSecondBonusPayment());
    }

    @Test
    public void principalOfAPaymentAfterAPrepayment() {
        // 1,200,000 at 1.2 %, 12 payments of 100,651, 300,000 prepaid after the third: the fifth
        // pays 501 interest on 501,297, so 100,150 of principal.
        PIEvenClass2 loan = new PIEvenClass2(1200000, 12, 0, 6, .012, new GregorianCalendar(2026, Calendar.DECEMBER, 1),
                null, 6, 12, 3, 300000, 0, 0, 0, 0);
        assertEquals(100150, loan.getMonthlyPrincipal(5));
    }

    /** The first row of a schedule with this order. */
    private static List<Integer> scheduleRow(List<List<Integer>> rows, int order) {
        for (List<Integer> row : rows) if (row.get(0) == order) return row;
        return null;
    }

    private static Map<Integer, Double> rates(int payment, double rate) {
        Map<Integer, Double> map = new LinkedHashMap<>();
        map.put(payment, rate);
        return map;
    }

    @Test
    public void prepaymentCancelKeepsWhatWasStored() {
        // 2,500,000 stored with OK, then 900,000 keyed over it and Cancel pressed: reopened, the
        // screen shows what was stored.
        ActivityController<PIevenMortgage2> screen = openCalculator();
        ActivityController<KuriageSetting> setting = Robolectric.buildActivity(KuriageSetting.class, press(screen, R.id.kuriage)).setup();
        keys(setting.get(), R.id.kuriageNumber2, "2", "5", "ZT", "ZT", "0");
        screen = Robolectric.buildActivity(PIevenMortgage2.class, press(setting, R.id.kuriageOK)).setup();
        setting = Robolectric.buildActivity(KuriageSetting.class, press(screen, R.id.kuriage)).setup();
        keys(setting.get(), R.id.kuriageNumber2, "C", "9", "ZT", "ZT", "0");
        screen = Robolectric.buildActivity(PIevenMortgage2.class, press(setting, R.id.kuriageCancel)).setup();
        setting = Robolectric.buildActivity(KuriageSetting.class, press(screen, R.id.kuriage)).setup();
        assertEquals("2,500,000", text(setting.get(), R.id.kuriageNumber2));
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

    /**
     * Clears and keys amount, bonus, first and any later rate (one key a character), then picks the
     * first-rate span and the term, in payments or years; the bonus months stay June and December.
     */
    private static void keyLoan(PIevenMortgage2 pie, boolean payments, String amount, String bonus, String rate, String laterRate, int firstSpan, int span) {
        click(pie, payments ? R.id.rb_select_times : R.id.rb_select_year);
        String[] texts = {amount, bonus, rate, laterRate};
        int[] fields = {R.id.amount, R.id.bonus, R.id.firstInterest, R.id.interest};
        for (int i = 0; i < fields.length; i++) if (texts[i] != null) keys(pie, fields[i], ("C" + texts[i]).split(""));
        select(pie, R.id.firstInterestSpan, firstSpan);
        select(pie, R.id.paymentSpan, span);
    }

    private static ShowResult calculate(ActivityController<PIevenMortgage2> screen) {
        return Robolectric.buildActivity(ShowResult.class, press(screen, R.id.piecalculate)).setup().get();
    }

    /** The row of the n-th bonus payment, whose order is −n. */
    @SuppressWarnings("unchecked")
    private static List<Integer> bonusRow(ShowResult result, int n) {
        ListView rows = result.findViewById(R.id.result);
        for (int i = 0; ; i++) {
            List<Integer> row = (List<Integer>) rows.getAdapter().getItem(i);
            if (row.get(0) == -n) return row;
        }
    }

    /** Order, principal, interest and payment of a row. */
    private static List<Integer> columns(List<Integer> row) {
        return Arrays.asList(row.get(0), row.get(3), row.get(4), row.get(5));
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
