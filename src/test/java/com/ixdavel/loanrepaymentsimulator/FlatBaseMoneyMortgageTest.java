package com.ixdavel.loanrepaymentsimulator;

import static com.ixdavel.loanrepaymentsimulator.UserActions.keys;
import static com.ixdavel.loanrepaymentsimulator.UserActions.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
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

/** The equal-principal loan (元金均等) driven as a user does; every month's interest is 0.1 % of what is left at 1.2 %. */
@RunWith(RobolectricTestRunner.class)
public class FlatBaseMoneyMortgageTest {

    /** Leaves the screen as Android does and opens the one it started. */
    private static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
        Intent next = Shadows.shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        from.pause().stop();
        return Robolectric.buildActivity(type, next).setup();
    }

    private static void click(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void check(ActivityController<?> screen, int id) {
        ((CompoundButton) screen.get().findViewById(id)).setChecked(true);
        ShadowLooper.idleMainLooper();
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString().trim();
    }

    private static ActivityController<FlatBaseMoneyMortgage2> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main, R.id.flatBaseMoney);
        return follow(main, FlatBaseMoneyMortgage2.class);
    }

    /** 1,200,000 at 1.2 % a year over 12 months from January, no bonus part. */
    private static ActivityController<FlatBaseMoneyMortgage2> oneYearLoan() {
        ActivityController<FlatBaseMoneyMortgage2> loan = open();
        keys(loan.get(), R.id.amountFlatBaseMoney, "1", "2", "ZT", "ZT", "0");
        keys(loan.get(), R.id.interestFlatBaseMoney, "1", ".", "2");
        return loan;
    }

    /** Prepayment screen of the slot: one amount on the first date, year 1 or 2 at the given month. */
    private static ActivityController<FlatBaseMoneyMortgage2> prepay(ActivityController<FlatBaseMoneyMortgage2> loan, int year, int month, String... amount) {
        click(loan, R.id.kuriageFlat);
        ActivityController<KuriageFlatSetting> setting = follow(loan, KuriageFlatSetting.class);
        select(setting.get(), R.id.kuriageFlatYear, year - 1);
        select(setting.get(), R.id.kuriageFlatMonth, month - 1);
        keys(setting.get(), R.id.kuriageFlatNumber, amount);
        keys(setting.get(), R.id.kuriageFlatNumber2, "7", "C");
        assertEquals("0", text(setting, R.id.kuriageFlatNumber2));
        click(setting, R.id.kuriageFlatOK);
        loan = follow(setting, FlatBaseMoneyMortgage2.class);
        check(loan, R.id.kuriageFlatCheck);
        return loan;
    }

    private static ActivityController<ShowResult> calculate(ActivityController<FlatBaseMoneyMortgage2> loan) {
        click(loan, R.id.fbmcalculate);
        return follow(loan, ShowResult.class);
    }

    /** Calculates again on the prepayment path, with no prepayment stored. */
    private static ActivityController<ShowResult> calculateWithPrepayment(ActivityController<ShowResult> result) {
        result.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ActivityController<FlatBaseMoneyMortgage2> loan = follow(result, FlatBaseMoneyMortgage2.class);
        check(loan, R.id.kuriageFlatCheck);
        return calculate(loan);
    }

    /** The text shown in a column of the result row whose count reads times (e.g. "ボ2"). */
    private static String cell(ActivityController<ShowResult> result, String times, int column) {
        ListView rows = result.get().findViewById(R.id.result);
        for (int i = 0; ; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.times)).getText().toString().equals(times)) {
                return ((TextView) row.findViewById(column)).getText().toString().trim();
            }
        }
    }

    /** Keys amount, bonus part and rate, and picks the start and the bonus months (1 to 12). */
    private static ActivityController<FlatBaseMoneyMortgage2> bonusLoan(String amount, String bonus, String rate, int start, int firstBonus, int secondBonus) {
        ActivityController<FlatBaseMoneyMortgage2> loan = open();
        keys(loan.get(), R.id.amountFlatBaseMoney, amount.split(""));
        keys(loan.get(), R.id.bonusFlatBaseMoney, bonus.split(""));
        keys(loan.get(), R.id.interestFlatBaseMoney, rate.split(""));
        select(loan.get(), R.id.startPaymentFlatBaseMoney, start - 1);
        select(loan.get(), R.id.firstBonusMonthFlatBaseMoney, firstBonus - 1);
        select(loan.get(), R.id.secondBonusMonthFlatBaseMoney, secondBonus - 1);
        return loan;
    }

    @Test
    public void calculatesTheScheduleAndBackKeepsTheInputs() {
        ActivityController<FlatBaseMoneyMortgage2> loan = open();
        keys(loan.get(), R.id.interestFlatBaseMoney, "1", ".", "2");
        keys(loan.get(), R.id.amountFlatBaseMoney, "5");
        assertTrue(loan.get().findViewById(R.id.fbmcalculate).isEnabled());
        keys(loan.get(), R.id.amountFlatBaseMoney, "BS");
        assertFalse("a zero amount cannot be calculated", loan.get().findViewById(R.id.fbmcalculate).isEnabled());
        keys(loan.get(), R.id.amountFlatBaseMoney, "1", "2", "ZT", "ZT", "0");
        keys(loan.get(), R.id.bonusFlatBaseMoney, "1", "2", "ZT", "ZT");
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 11);
        select(loan.get(), R.id.startPaymentFlatBaseMoney, 0);
        select(loan.get(), R.id.firstBonusMonthFlatBaseMoney, 5);
        select(loan.get(), R.id.secondBonusMonthFlatBaseMoney, 11);
        ActivityController<ShowResult> result = calculate(loan);

        // 1,080,000 paid 90,000 a month: 90 * (12 + 11 + ... + 1) = 7,020; the 120,000 bonus part
        // is paid 60,000 in June and December: 120,000 for six months, then 60,000 for six.
        int interest = 90 * 78 + 120_000 * 6 / 1000 + 60_000 * 6 / 1000;
        assertEquals(String.format("%,d", interest), text(result, R.id.totalInterest));
        assertEquals(String.format("%,d", 1_200_000 + interest), text(result, R.id.total));

        result.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loan = follow(result, FlatBaseMoneyMortgage2.class);
        assertEquals("1,200,000", text(loan, R.id.amountFlatBaseMoney));
        assertEquals("120,000", text(loan, R.id.bonusFlatBaseMoney));
        assertEquals("1.2", text(loan, R.id.interestFlatBaseMoney));
        assertTrue(((CompoundButton) loan.get().findViewById(R.id.fb_rb_select_times)).isChecked());
        assertEquals(11, ((Spinner) loan.get().findViewById(R.id.paymentSpanFlatBaseMoney)).getSelectedItemPosition());

        // The prepayment path, nothing stored, charges the same: December's bonus, the last
        // payment, carries six months of interest as well.
        check(loan, R.id.kuriageFlatCheck);
        assertEquals(String.format("%,d", interest), text(calculate(loan), R.id.totalInterest));
    }

    @Test
    public void schedulesAPrepayment() {
        ActivityController<ShowResult> result = calculate(prepay(oneYearLoan(), 1, 3, "3", "ZT", "ZT", "0"));

        // 100,000 a month, 300,000 more in March: left after each payment 1,100,000, 1,000,000,
        // 600,000, 500,000 ... 100,000, settled in September.
        int interest = 1200 + 1100 + 1000 + 600 + 500 + 400 + 300 + 200 + 100;
        assertEquals(String.format("%,d", interest), text(result, R.id.totalInterest));
        assertEquals(String.format("%,d", 1_200_000 + interest), text(result, R.id.total));
    }

    @Test
    public void aPrepaymentAfterTheTermLeavesTheLastMonthWhole() {
        ActivityController<FlatBaseMoneyMortgage2> loan = prepay(oneYearLoan(), 2, 3, "3", "ZT", "ZT", "0");
        ActivityController<ShowResult> result = calculate(loan);
        ListView rows = result.get().findViewById(R.id.result);
        View last = rows.getAdapter().getView(12, null, rows);
        assertEquals("100,100", ((TextView) last.findViewById(R.id.sum)).getText().toString().trim());

        // 300,000 over 3 payments from February: June and December both lie outside the term.
        result.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loan = follow(result, FlatBaseMoneyMortgage2.class);
        keys(loan.get(), R.id.amountFlatBaseMoney, "C", "3", "ZT", "ZT", "0");
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 2);
        select(loan.get(), R.id.startPaymentFlatBaseMoney, 1);
        select(loan.get(), R.id.firstBonusMonthFlatBaseMoney, 5);
        select(loan.get(), R.id.secondBonusMonthFlatBaseMoney, 11);
        result = calculate(loan);
        assertEquals("600", text(result, R.id.totalInterest));
    }

    @Test
    public void comparesTwoSlotsSideBySide() {
        ActivityController<FlatBaseMoneyMortgage2> loan = oneYearLoan();
        check(loan, R.id.compareFlatCheck);
        check(loan, R.id.fbmrb2);
        keys(loan.get(), R.id.amountFlatBaseMoney, "6", "ZT", "ZT", "0");
        keys(loan.get(), R.id.interestFlatBaseMoney, "1", ".", "2");
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 1);
        check(loan, R.id.compareFlatCheck);
        // On screen, slot 3 is an unticked draft: 3 payments from February, no bonus month in term.
        check(loan, R.id.fbmrb3);
        keys(loan.get(), R.id.bonusFlatBaseMoney, "6", "ZT", "ZT");
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 2);
        select(loan.get(), R.id.startPaymentFlatBaseMoney, 1);
        click(loan, R.id.compareFlat);
        ActivityController<CompareFBMMortgage> compare = follow(loan, CompareFBMMortgage.class);

        ListView table = compare.get().findViewById(R.id.compare_fbm_all);
        View row = table.getAdapter().getView(0, null, table);
        // Slot 1: 100 * (12 + ... + 1); slot 2, 600,000 over 24 months: 25 * (24 + ... + 1).
        assertEquals("7,800", ((TextView) row.findViewById(R.id.compare_fbm_all_total_interest1)).getText().toString().trim());
        assertEquals("7,500", ((TextView) row.findViewById(R.id.compare_fbm_all_total_interest2)).getText().toString().trim());
        assertEquals("607,500", ((TextView) row.findViewById(R.id.compare_fbm_all_total_amount2)).getText().toString().trim());
    }

    @Test
    public void decemberIsABonusMonthInAYearThatCrossesNewYear() {
        // 12 payments from February: June and December each repay half the 240,000 bonus part.
        ActivityController<FlatBaseMoneyMortgage2> loan = bonusLoan("1200000", "240000", "1.2", 2, 6, 12);
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 11);
        ActivityController<ShowResult> result = calculate(loan);
        assertEquals("120,000", cell(result, "ボ1", R.id.principal));
        assertEquals("0", cell(result, "ボ2", R.id.amount));
        assertEquals("120,000", cell(calculateWithPrepayment(result), "ボ1", R.id.principal));

        // 3 payments from November: December is the one bonus month in the term.
        loan = bonusLoan("300000", "60000", "1.2", 11, 6, 12);
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 2);
        assertTrue(loan.get().findViewById(R.id.fbmcalculate).isEnabled());
    }

    @Test
    public void bonusMonthsBeforeTheStartLeaveNoBonusInTheTerm() {
        // 3 payments from March: January and February are both past, so a bonus part cannot be repaid.
        ActivityController<FlatBaseMoneyMortgage2> loan = bonusLoan("300000", "60000", "1.2", 3, 1, 2);
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 2);
        assertFalse(loan.get().findViewById(R.id.fbmcalculate).isEnabled());
    }

    @Test
    public void decemberIsABonusMonthOverYears() {
        // 10 years from December: 20 bonus months, each repaying 60,000 of the 1,200,000 part.
        // Monthly interest: 4,800,000 less 40,000 a month at 0.8 %, 193,560; bonus interest: 800
        // for the first month, then 0.4 % of 1,140,000, 1,080,000 ... 60,000, 45,600.
        ActivityController<FlatBaseMoneyMortgage2> loan = bonusLoan("6000000", "1200000", "0.8", 12, 6, 12);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 9);
        ActivityController<ShowResult> result = calculate(loan);
        assertEquals("239,960", text(result, R.id.totalInterest));
        assertEquals("295,000円", text(result, R.id.max_preserved_tax));
        assertEquals("60,000", cell(calculateWithPrepayment(result), "ボ1", R.id.principal));
    }

    @Test
    public void bonusMonthsNotSixMonthsApart() {
        // 234 payments from September, bonus months July and December: 39 bonus payments of
        // 102,564. Bonus interest at 0.1 % a month: 4,000,000 for 4 months to December, then
        // 3,897,436 for 7 months to July, then 3,794,872 for 5 months to December.
        ActivityController<FlatBaseMoneyMortgage2> loan = bonusLoan("20000000", "4000000", "1.2", 9, 7, 12);
        check(loan, R.id.fb_rb_select_times);
        select(loan.get(), R.id.paymentSpanFlatBaseMoney, 233);
        ActivityController<ShowResult> result = calculate(loan);
        assertEquals("16,000", cell(result, "ボ1", R.id.interest));
        assertEquals("27,282", cell(result, "ボ2", R.id.interest));
        assertEquals("18,974", cell(result, "ボ3", R.id.interest));
        assertEquals("2,353,815", text(result, R.id.totalInterest));
    }

    @Test
    public void prepaymentCancelKeepsWhatWasStored() {
        // 300,000 stored with OK, then 900,000 keyed over it and Cancel pressed: reopened, the
        // screen shows what was stored.
        ActivityController<FlatBaseMoneyMortgage2> loan = prepay(oneYearLoan(), 1, 3, "3", "ZT", "ZT", "0");
        click(loan, R.id.kuriageFlat);
        ActivityController<KuriageFlatSetting> setting = follow(loan, KuriageFlatSetting.class);
        keys(setting.get(), R.id.kuriageFlatNumber, "C", "9", "ZT", "ZT", "0");
        click(setting, R.id.kuriageFlatCancel);
        loan = follow(setting, FlatBaseMoneyMortgage2.class);
        click(loan, R.id.kuriageFlat);
        assertEquals("300,000", text(follow(loan, KuriageFlatSetting.class), R.id.kuriageFlatNumber));
    }

    @Test
    public void theLastMonthCanBeTheFirstPrepayment() {
        ActivityController<FlatBaseMoneyMortgage2> loan = open();
        click(loan, R.id.kuriageFlat);
        ActivityController<KuriageFlatSetting> setting = follow(loan, KuriageFlatSetting.class);
        select(setting.get(), R.id.kuriageFlatYear, 34);
        select(setting.get(), R.id.kuriageFlatMonth, 11);
        click(setting, R.id.kuriageFlatOK);
        follow(setting, FlatBaseMoneyMortgage2.class);
    }
}
