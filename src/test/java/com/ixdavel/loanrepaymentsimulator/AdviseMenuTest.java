package com.ixdavel.loanrepaymentsimulator;

import static com.ixdavel.loanrepaymentsimulator.UserActions.keys;
import static com.ixdavel.loanrepaymentsimulator.UserActions.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The advice menu's three calculators, driven from MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AdviseMenuTest {

    @Test
    public void monthlyPaymentGivesLevelPaymentsTotalAndTaxDeduction() {
        MonthlyPayment mp = open(R.id.calculate_pay_amount, MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "1", "ZT", "ZT", "ZT", "0");            // 10,000,000 yen
        assertEquals("10,000,000", text(mp, R.id.amount_mp));
        select(mp, R.id.mp_years, 10);                                     // 20 years
        select(mp, R.id.bonus_compare, 4);                                 // 20% paid at bonuses
        keys(mp, R.id.mp_rate_1, "1", ".", "2");                           // 1.2% a year
        ((RadioButton) mp.findViewById(R.id.mp_rb_pieven)).setChecked(true);
        mp.findViewById(R.id.mp_calculate).performClick();
        ShadowLooper.idleMainLooper();

        // 8,000,000 over 240 months at i = 0.1%, and 2,000,000 over 40 half-years at 0.6%.
        double i = 0.012 / 12, ib = 0.012 / 2, monthly = annuity(8000000, i, 240), bonus = annuity(2000000, ib, 40);
        String answer = text(mp, R.id.mp_answer);
        assertEquals((long) monthly, figure(answer, "月次の支払"));             // 37,509
        assertEquals((long) bonus, figure(answer, "ボーナス時の支払"));            // 56,388
        // Every payment pays its interest cut to the yen, so the total falls short of the exact
        // 240 * monthly + 40 * bonus by less than a yen a payment.
        assertEquals(240 * monthly + 40 * bonus, figure(answer, "支払総額"), 280);
        // 1% of both balances after payments 11, 22, .. 110 (the code's yearly points), under the cap.
        double tax = 0;
        for (int k = 11; k <= 110; k += 11) {
            tax += (balance(8000000, i, monthly, k) + balance(2000000, ib, bonus, k / 6)) / 100;
        }
        assertEquals(tax, figure(answer, "最大住宅ローン減税額"), 10);          // about 770,358
        Fragment pad = mp.getSupportFragmentManager().findFragmentById(R.id.button_pad);
        assertTrue(pad.isHidden());

        mp.findViewById(R.id.close_answer).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pad.isHidden());
        assertEquals("", text(mp, R.id.mp_answer));
        assertEquals(AdviseMenu.class.getName(), back(mp).getComponent().getClassName());
    }

    @Test
    public void monthlyPaymentOverTwoOrThreeRatePeriodsPaysTwoBonusesForEachYearOfAPeriod() {
        // 40,000,000 over 35 years, 10% at bonuses: 5 years at 0.6%, 10 at 1.5%, 20 at 2.4%.
        MonthlyPayment mp = open(R.id.calculate_pay_amount, MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "4", "ZT", "ZT", "ZT", "0");
        select(mp, R.id.bonus_compare, 2);
        select(mp, R.id.mp_period_1, 4);
        select(mp, R.id.mp_period_2, 9);                                    // 20 years left
        keys(mp, R.id.mp_rate_1, ".", "6");
        keys(mp, R.id.mp_rate_2, "1", ".", "5");
        keys(mp, R.id.mp_rate_3, "2", ".", "4");
        ((RadioButton) mp.findViewById(R.id.mp_rb_pieven)).setChecked(true);
        mp.findViewById(R.id.mp_calculate).performClick();
        // The 10 bonuses of the first 5 years are paid at the first level bonus, and the next
        // period's bonus repays what they leave over its 60 half-years, and so on.
        assertEquals("１期目の毎月支払額：95,050\n１期目のボーナス支払い額：63,438\n２期目の毎月支払額：108,050"
                + "\n２期目のボーナス支払い額：72,210\n３期目の毎月支払額：117,567\n３期目のボーナス支払い額：78,664"
                + "\n支払総額：52,110,095\n最大住宅ローン減税額：3,489,443", text(mp, R.id.mp_answer));

        // 18,000,000 over 25 years, 20% at bonuses: 8 years at 0.7%, then 17 at 1.9%.
        mp = open(R.id.calculate_pay_amount, MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "1", "8", "ZT", "ZT", "ZT");
        select(mp, R.id.mp_years, 15);
        select(mp, R.id.bonus_compare, 4);
        select(mp, R.id.mp_period_1, 7);
        keys(mp, R.id.mp_rate_1, ".", "7");
        keys(mp, R.id.mp_rate_2, "1", ".", "9");
        ((RadioButton) mp.findViewById(R.id.mp_rb_pieven)).setChecked(true);
        mp.findViewById(R.id.mp_calculate).performClick();
        assertEquals("１期目の毎月支払額：52,336\n１期目のボーナス支払い額：78,609\n２期目の毎月支払額：57,762"
                + "\n２期目のボーナス支払い額：86,929\n支払総額：21,020,954\n最大住宅ローン減税額：1,464,402", text(mp, R.id.mp_answer));
    }

    @Test
    public void monthlyPaymentPaysAfterARateChangeAsManyBonusesAsItSpreadsTheBalanceOver() {
        // 10,000,000 over 30 years, 10% at bonuses: 1 year at 1.0%, then 29 at 4.0%. The 58
        // bonuses after the change repay what the first 2 leave, the last of them clearing it; a
        // 59th, paying the few yen left over with a half-year's interest, put the total a yen out.
        MonthlyPayment mp = open(R.id.calculate_pay_amount, MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "1", "ZT", "ZT", "ZT", "0");
        select(mp, R.id.mp_years, 20);
        select(mp, R.id.bonus_compare, 2);
        select(mp, R.id.mp_period_1, 0);
        keys(mp, R.id.mp_rate_1, "1");
        keys(mp, R.id.mp_rate_2, "4");
        ((RadioButton) mp.findViewById(R.id.mp_rb_pieven)).setChecked(true);
        mp.findViewById(R.id.mp_calculate).performClick();
        assertEquals(16818922, figure(text(mp, R.id.mp_answer), "支払総額"));
    }

    @Test
    public void monthlyPaymentCalculateCountsTheBonusesBeforeAChangeInAMonthThatIsAMultipleOfSix() {
        // The screen starts each period in month 12 * years + 1, so the calculator is called as it
        // calls it. 10,000,000 and 2,000,000 at bonuses over 120 months at 1.2%, 2.4% from month
        // 24: the bonuses of months 6, 12 and 18 are paid at the first level bonus, and month 24's
        // is the first of the 17 that repay the rest at 2.4%.
        List<CalculatedPayment> two = new MonthlyPaymentCalculate(10000000, 2000000, 120,
                Arrays.asList(rate(1, 0.012), rate(24, 0.024))).calculate();
        assertEquals(Arrays.asList(88474, 106419, 92802, 112126, 13262101), figures(two));
        // 2.4% from month 12 and 3.6% from month 36: month 6's bonus at 1.2%, 12 to 30 at 2.4%.
        List<CalculatedPayment> three = new MonthlyPaymentCalculate(10000000, 2000000, 120,
                Arrays.asList(rate(1, 0.012), rate(12, 0.024), rate(36, 0.036))).calculate();
        assertEquals(Arrays.asList(88474, 106419, 93331, 112759, 97275, 118025, 13809396), figures(three));
    }

    @Test
    public void monthlyPaymentEqualPrincipalPaysTheBonusesBeforeARateChangeAtTheOldRate() {
        // 10,000,000 over 25 years, 20% at bonuses: 5 years at 1.2%, then 20 at 2.4%. The 10
        // bonuses of months 6 to 60 repay 2,000,000 / 50 = 40,000 each at 1.2%, and the 40 after
        // split the 1,600,000 left, the first with 2.4% / 2 on it: 40,000 + 19,200.
        MonthlyPayment mp = open(R.id.calculate_pay_amount, MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "1", "ZT", "ZT", "ZT", "0");
        select(mp, R.id.mp_years, 15);
        select(mp, R.id.bonus_compare, 4);
        select(mp, R.id.mp_period_1, 4);
        keys(mp, R.id.mp_rate_1, "1", ".", "2");
        keys(mp, R.id.mp_rate_2, "2", ".", "4");
        ((RadioButton) mp.findViewById(R.id.mp_rb_flat)).setChecked(true);
        mp.findViewById(R.id.mp_calculate).performClick();
        String answer = text(mp, R.id.mp_answer);
        assertEquals(59200, figure(answer, "２期目の最初のボーナス支払い"));
        assertEquals(12477906, figure(answer, "支払総額"));
    }

    @Test
    public void monthlyPaymentEqualPrincipalTaxFollowsTheBalanceLeft() {
        MonthlyPayment mp = Robolectric.setupActivity(MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "1", "ZT", "ZT", "ZT", "0");            // 10,000,000 yen, 35 years
        select(mp, R.id.bonus_compare, 4);                                 // 20% paid at bonuses
        keys(mp, R.id.mp_rate_1, "1", ".", "2");
        ((RadioButton) mp.findViewById(R.id.mp_rb_flat)).setChecked(true);
        mp.findViewById(R.id.mp_calculate).performClick();
        // Equal principal: 8,000,000 / 420 a month and 2,000,000 / 70 a half-year are repaid, and
        // 1% of what is left after payments 11, 22, .. 110 is counted.
        double tax = 0;
        for (int k = 11; k <= 110; k += 11) {
            tax += (8000000 - 8000000.0 / 420 * k + 2000000 - 2000000.0 / 70 * (k / 6)) / 100;
        }
        assertEquals(tax, figure(text(mp, R.id.mp_answer), "最大住宅ローン減税額"), 10); // about 857,333
    }

    @Test
    public void monthlyPaymentRefusesAZeroRate() {
        MonthlyPayment mp = open(R.id.calculate_pay_amount, MonthlyPayment.class);
        keys(mp, R.id.amount_mp, "1", "ZT", "ZT", "ZT", "0");
        mp.findViewById(R.id.mp_calculate).performClick();                // the rate is left at 0.0
        assertEquals("", text(mp, R.id.mp_answer));
        assertEquals("利率正しく入力してください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void howMuchGivesTheLoanAYearlyIncomeAllows() {
        HowMuch hm = open(R.id.calculate_loanable_amount, HowMuch.class);
        keys(hm, R.id.rate_for_lent_hm, "1", ".", "3");                    // 1.3% a year
        keys(hm, R.id.amount_monthly_hm, "5", "BS");                       // back to zero: "  0"
        hm.findViewById(R.id.hm_calculate).performClick();
        assertEquals("", text(hm, R.id.hm_answer));

        keys(hm, R.id.amount_monthly_hm, "5", "ZT", "ZT", "ZT");           // 5,000,000 a year
        keys(hm, R.id.amount_other_hm, "6", "ZT", "ZT", "0");              // 600,000 a year
        select(hm, R.id.hm_years, 20);                                     // 30 years
        ((RadioButton) hm.findViewById(R.id.hm_rb_flat)).setChecked(true); // equal principal
        hm.findViewById(R.id.hm_calculate).performClick();
        // 35% of 5,000,000 less 600,000 is 1,150,000 a year, 95,833.33 a month. Each 1,000,000
        // costs 1,000,000 / 360 = 2,777 principal + 1,083.33 interest = 3,860 in the first month.
        // 95,833.33 / 3,860 * 1,000,000 = 24,827,288.4
        assertEquals("24,827,288", text(hm, R.id.hm_answer));
        assertEquals(AdviseMenu.class.getName(), back(hm).getComponent().getClassName());
    }

    @Test
    public void fromMonthlyGivesTheLoanAPaymentCarries() {
        FromMonthly frm = open(R.id.calculate_loan_amount, FromMonthly.class);
        keys(frm, R.id.amount_monthly, "1", "ZT", "ZT", "0");              // 100,000 a month
        keys(frm, R.id.rate_for_lent, "1", ".", "2");                      // 1.2% a year
        select(frm, R.id.frm_years, 20);                                   // 30 years
        ((RadioButton) frm.findViewById(R.id.frm_rb_pieven)).setChecked(true);
        frm.findViewById(R.id.frm_calculate).performClick();
        // The loan whose level payment over 360 months at 0.1% is 100,000 yen (30,219,816.46),
        // or one at most a yen a month dearer, as the answer is searched for in whole yen.
        double loan = 100000 / annuity(1, 0.001, 360);
        long answer = figure(text(frm, R.id.frm_answer), "");
        assertTrue(answer + " for " + loan, answer >= loan && answer < loan * 100001 / 100000);

        assertEquals(AdviseMenu.class.getName(), back(frm).getComponent().getClassName());
        AdviseMenu menu = Robolectric.buildActivity(AdviseMenu.class, Shadows.shadowOf(frm).getNextStartedActivity()).setup().get();
        assertEquals(MainActivity.class.getName(), back(menu).getComponent().getClassName());
    }

    @Test
    public void fromMonthlyFindsALoanAbove80MillionAtOnce() {
        FromMonthly frm = open(R.id.calculate_loan_amount, FromMonthly.class);
        keys(frm, R.id.amount_monthly, "1", "ZT", "ZT", "ZT");             // 1,000,000 a month
        keys(frm, R.id.rate_for_lent, "1");                                // 1% a year, 35 years
        ((RadioButton) frm.findViewById(R.id.frm_rb_pieven)).setChecked(true);
        assertAtOnce(frm.findViewById(R.id.frm_calculate));
        // 1,000,000 / (i / (1 - (1 + i)^-420)) at i = 0.01 / 12 is 354,251,031.41, so 354,251,032
        // is the least whole yen whose level payment comes to 1,000,000.
        assertEquals("354,251,032", text(frm, R.id.frm_answer));
    }

    @Test
    public void fromMonthlyEqualPrincipalFindsALoanAbove80MillionAtOnce() {
        FromMonthly frm = open(R.id.calculate_loan_amount, FromMonthly.class);
        keys(frm, R.id.amount_monthly, "7", "ZT", "ZT", "ZT");             // 7,000,000 a month
        keys(frm, R.id.rate_for_lent, "1", ".", "2");                      // 1.2% a year, 35 years
        ((RadioButton) frm.findViewById(R.id.frm_rb_flat)).setChecked(true);
        assertAtOnce(frm.findViewById(R.id.frm_calculate));
        // 7,000,000 / (1 / 420 + 0.001) is 2,070,422,535.2; with the 420th part cut to whole yen,
        // 2,070,422,760 is the least amount whose 4,929,578 + 2,070,422.76 reaches 7,000,000.
        assertEquals("2,070,422,760", text(frm, R.id.frm_answer));
    }

    /**
     * Clicks button and checks that the answer comes within a second on the UI thread, where a
     * search stepping up a yen at a time takes seconds or more. (A JUnit timeout is not
     * enforced here: Robolectric runs the test on its own main thread.)
     */
    private static void assertAtOnce(View button) {
        long start = System.nanoTime();
        button.performClick();
        long millis = (System.nanoTime() - start) / 1000000;
        assertTrue(millis + " ms", millis < 1000);
    }

    /** A rate period starting in month, at yearly rate. */
    private static Map<Integer, Double> rate(int month, double yearly) {
        return Collections.singletonMap(month, 1 + yearly / 12);
    }

    /** Each period's monthly and bonus payment, then the total. */
    private static List<Integer> figures(List<CalculatedPayment> periods) {
        List<Integer> figures = new java.util.ArrayList<>();
        for (CalculatedPayment period : periods) {
            figures.add(period.monthly);
            figures.add(period.bonus);
        }
        figures.add(periods.get(0).total);
        return figures;
    }

    /** Starts MainActivity, opens the advice menu, and from it the screen behind menuButton. */
    private static <T extends AppCompatActivity> T open(int menuButton, Class<T> screen) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.loan_advise_menu).performClick();
        Intent toMenu = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AdviseMenu.class.getName(), toMenu.getComponent().getClassName());
        AdviseMenu menu = Robolectric.buildActivity(AdviseMenu.class, toMenu).setup().get();
        menu.findViewById(menuButton).performClick();
        Intent intent = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Presses Back and returns the intent it starts. */
    private static Intent back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The yen figure that follows label (and a colon, if any) in text. */
    private static long figure(String text, String label) {
        Matcher m = Pattern.compile(Pattern.quote(label) + "[：:]?\\s*([\\d,]+)").matcher(text);
        assertTrue(text, m.find());
        return Long.parseLong(m.group(1).replace(",", ""));
    }

    /** The level payment that repays principal in n periods at rate i a period. */
    private static double annuity(double principal, double i, int n) {
        return principal * i / (1 - Math.pow(1 + i, -n));
    }

    /** What is left of principal after k level payments. */
    private static double balance(double principal, double i, double payment, int k) {
        return principal * Math.pow(1 + i, k) - payment * (Math.pow(1 + i, k) - 1) / i;
    }
}
