/*
 * Builds a repayment schedule for a loan split into an ordinary part, repaid in equal monthly
 * principal instalments, and a bonus part, repaid in instalments at two fixed calendar months,
 * with up to three prepayments each split between the two parts in proportion to their sizes. The
 * constructor stores the inputs, counts the bonus instalments in the term with
 * calculateBonusTimes, then runs getStatus once and keeps its rows in status, which the totals
 * methods only read. Each row is a list of integers: index (0 for the opening row, positive for
 * months, negative for bonus instalments), yyyyMM date, remaining balance, principal paid,
 * interest, total paid and, on most rows, a carried or change amount. Because getStatus moves
 * calendar forward and adds to preservedTax, a second call would start from the later month and
 * add the tax again.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlatBaseMoneyClass2 {

    /**
     * Total borrowed; the ordinary part is amount - bonus, and the opening row carries the whole
     * amount.
     */
    int amount;
    /**
     * Number of monthly rows scheduled; getStatus stops earlier once the ordinary balance drops
     * under one instalment.
     */
    int times;
    /**
     * Annual rate as a fraction; every interest figure divides it by 12, so 0.012 gives 0.001 a
     * month.
     */
    double rate;
    /**
     * Principal repaid at bonus months; a value of 0 sets noBonus, which skips every bonus row.
     */
    int bonus;
    /**
     * Months from the start to the first bonus instalment; read only by getBonusInterest.
     */
    int firstBonusMonth;
    int monthlyPayment;
    int bonusPayment;


    Calendar  calendar;

    /**
     * Calendar months 1..12 of the two yearly bonus instalments; calculateBonusTimes and
     * getBonusInterest compare them as if bonusMonth comes earlier in the year than bonusMonth2.
     */
    int bonusMonth;
    int bonusMonth2;
    private boolean noBonus;

    /**
     * Start month as 1..12, taken from Calendar.MONTH, which counts from 0.
     */
    int calendar2;
    /**
     * Bonus instalments in the term; when bonusCount reaches it, that row pays whatever bonus is
     * left.
     */
    int bonusTimes;
    /**
     * number, number3 and number4 are prepayments made in months times2, times3 and times4; the
     * constructor splits each into an ordinary share and a bonus share.
     */
    private int number;
    private int times2;
    private int ordinaryNumber;
    private int bonusNumber;
    private int number3;
    private int number4;
    private int times4;
    private int times3;
    private int ordinaryNumber3;
    private int bonusNumber3;
    private int ordinaryNumber4;
    private int bonusNumber4;
    /**
     * Sum of the tax amounts getStatus adds in the first 120 months; tempPreservedTax only carries
     * each amount into it and is 0 afterwards.
     */
    int preservedTax;
    int tempPreservedTax;

    /**
     * Order matters: calendar2, times and both bonus months must be set before calculateBonusTimes
     * runs, and preservedTax must be zeroed before getStatus, which comes last because it reads
     * every field and moves calendar.
     */
    public FlatBaseMoneyClass2(int amount, int times, double rate, int bonus, int firstBonusMonth, int bonusMonth, Calendar calendar, int bonusMonth2, int times2, int number, int times3, int number3, int times4, int number4) {
        this.times2 = times2;
        this.times3 = times3;
        this.times4 = times4;
        this.number = number;
        this.number3 = number3;
        this.number4 = number4;

        // Splits each prepayment in the ratio of the ordinary part to the whole, truncating, so
        // the bonus share below takes the rounding remainder and the two shares add up to the
        // prepayment: amount 1,000,000, bonus 200,000 and number 100,000 give 80,000 and 20,000.
        ordinaryNumber = (int)((double)number*(amount-bonus)/amount);
        ordinaryNumber3 = (int)((double)number3*(amount-bonus)/amount);
        ordinaryNumber4 = (int)((double)number4*(amount-bonus)/amount);

        System.out.println("number = "+number);
        bonusNumber = this.number -ordinaryNumber;
        bonusNumber3 = this.number3 -ordinaryNumber3;
        bonusNumber4 = this.number4 -ordinaryNumber4;

        this.amount = amount;
        this.times = times;
        this.rate = rate;
        this.bonus = bonus;
        this.firstBonusMonth = firstBonusMonth;
        // monthlyPayment is not read again, as getMonthlyPayment recomputes each time.
        this.monthlyPayment = getMonthlyPayment();
        this.calendar = calendar;
        this.bonusMonth = bonusMonth;
        this.bonusMonth2 = bonusMonth2;


        // noBonus is set only here, so it stays false for a nonzero bonus even after instalments
        // bring the bonus balance to 0.
        if (bonus == 0){
            this.noBonus = true;
        }


        calendar2 = calendar.get(Calendar.MONTH) + 1;
        bonusTimes =calculateBonusTimes();
        preservedTax =0;
        tempPreservedTax =0;

        status = getStatus();
    }

    /**
     * Equal ordinary principal by integer division, leaving the remainder in the balance for the
     * final or early-payoff row: 800,000 over 35 months gives 22,857.
     */
    public int getMonthlyPayment() {
        return (int)Math.floor((amount - bonus) / this.times);
    }



    /**
     * Equal bonus instalment by integer division, the remainder going to the last instalment:
     * 200,000 over 6 gives 33,333. Throws ArithmeticException when bonusTimes is 0.
     */
    public int getBonusPayment() {
        return (int)Math.floor(this.bonus / this.bonusTimes);
    }

    /**
     * Same quotient as getBonusPayment but recounts the instalments instead of reading bonusTimes;
     * both agree while the fields are unchanged.
     */
    private int getBonusPrincipal() {
        return this.bonus / this.calculateBonusTimes();
    }

    private int calculateBonusTimes() {
        // The first payment's month, one after calendar2, wrapped to 1..12: a calendar2 of 12
        // gives 1 and 11 gives 12.
        int calendar2 = this.calendar2 + 1;
        int calendar3 = (calendar2 - 1) % 12 + 1;

        // lastMonth is the final payment's month left unwrapped, so it can pass 12: calendar3 4
        // and times 6 give 9, payments running from month 4 to month 9.
        int j = this.times + calendar3;
        int lastMonth = j - 1;

        int bonusTimes = 0 ;

        if (this.times <= 12){

            // With no wrap, a bonus month counts when it lies between calendar3 and lastMonth;
            // calendar3 4, lastMonth 9 and bonus months 6 and 12 give 1.
            if (lastMonth <= 12) {
                if (calendar3 <= this.bonusMonth) {
                    if (lastMonth>=this.bonusMonth) {
                        bonusTimes += 1;
                    } else {
                        bonusTimes = 0;
                    }

                    if (calendar3 <= this.bonusMonth2 && lastMonth>=this.bonusMonth2) {
                        bonusTimes += 1;
                    }
                } else {
                    if (calendar3>this.bonusMonth && calendar3<=this.bonusMonth2 && lastMonth>=this.bonusMonth2) {
                        bonusTimes += 1;
                    }else{
                        bonusTimes = 0;
                    }
                }
            }else{
                // Walks each month of a short term that wraps the year, mapping back to 1..12.
                for (int i=calendar3;i<lastMonth+1;i++) {
                    int tempCounter = (i - 1) % 12 + 1;

                    if (tempCounter == this.bonusMonth) {
                        bonusTimes += 1;
                    }
                    if (tempCounter == this.bonusMonth2) {
                        bonusTimes += 1;
                    }
                }
            }
        }else{
            //1年以上の計算
            if (calendar3 <= this.bonusMonth){
                // Bonus months left in the first year: both when the first payment month is no
                // later than bonusMonth, only bonusMonth2 when it falls between the two.
                bonusTimes = 2;
            }else if (calendar3 > this.bonusMonth && calendar3 <= this.bonusMonth2){
                bonusTimes =1;
            }else{
                bonusTimes = 0;
            }

            // tempMonth is the last payment's month, or 0 when that is December, which adds
            // nothing; bonus months up to it count for the final year.
            int tempMonth = lastMonth % 12;
            if (tempMonth >= this.bonusMonth2){
                bonusTimes += 2;
            }else if (tempMonth >=this.bonusMonth && tempMonth<this.bonusMonth2){
                bonusTimes += 1;
            }

            //初年と最終年を除いた期間は半年ごとに1回
            int middleMonth = this.times - (12 - calendar3) - tempMonth;
            // Trace: calendar3 4, times 35 and bonus months 6 and 12 give 2 for the first year,
            // tempMonth 2 adds 0, middleMonth is 35 - 8 - 2 = 25 and 25 / 6 adds 4, total 6.
            int middleBonusTimes = middleMonth/6;

            bonusTimes += middleBonusTimes;
        }

        return bonusTimes;

    }
    public int getBonusInterest(int period) {
        int balance = bonus;
        // calendar4 is the month 1..12 of the first bonus instalment, firstBonusMonth months after
        // the start month.
        int calendar3 = calendar2 + this.firstBonusMonth;
        int calendar4 = (calendar3 - 1) % 12 + 1;
        int firstBonusInMonth2 = 0;
        if (calendar4 == bonusMonth2){
            firstBonusInMonth2 = 1;
        }
        // The first period accrues over firstBonusMonth months: bonus 200,000, rate 0.012 and
        // firstBonusMonth 3 give 600.
        int interest = (int)Math.floor((this.bonus)*(this.rate/12.0 * this.firstBonusMonth));
        if (period == 1) {
            return interest;
        }

        // Takes one instalment off for each earlier period, plus bonusNumber in the pass whose
        // index i equals times2.
        for (int i = 0; i < period - 1; i++) {
            balance -= times2 == i ? getBonusPrincipal() + this.bonusNumber : getBonusPrincipal();
        }

        int bonusInterest = 0;
        // Alternates the two gaps between bonus months, bonusMonth to bonusMonth2 then the wrap
        // back across the year end; when the first bonus falls in bonusMonth2
        // (firstBonusInMonth2), the other way round.
        if (firstBonusInMonth2 == 0 && (period-1)%2 == 1){
            // Months between the two bonus months; with 7 and 12 this is 5, and the wrap across
            // the year end below is 7.
            int bonusMonthCount = (this.bonusMonth2 - this.bonusMonth);
            bonusInterest = (int)((bonusMonthCount * balance) * this.rate / 12.0);
        }else if (firstBonusInMonth2 == 0 && (period-1)%2 == 0) {
            int bonusMonthCount = (12 - this.bonusMonth2 + this.bonusMonth);
            bonusInterest = (int) ((bonusMonthCount * balance) * this.rate / 12.0);
        }
        if (firstBonusInMonth2 == 1 && (period-1)%2 == 1) {
            int bonusMonthCount = (12 - this.bonusMonth2 + this.bonusMonth);
            bonusInterest = (int) ((bonusMonthCount * balance) * this.rate / 12.0);
        }else if (firstBonusInMonth2 ==1 && (period -1)%2 == 0) {
            int bonusMonthCount = (this.bonusMonth2 - this.bonusMonth);
            bonusInterest = (int) ((bonusMonthCount * balance) * this.rate / 12.0);
        }

        System.out.println("bonus_interest = " + period + ":" + bonusInterest);
        return bonusInterest;
    }

    /**
     * Sums the interest column over rows with a positive index: month rows and prepayment
     * bonus-share rows, whose interest is 0. The opening row, index 0, is left out.
     */
    public int getTotalMonthlyInterest() {
        int totalMonthlyInterest = 0;

        for(List<Integer> i : this.status) {
            if (i.get(0) > 0) {
                totalMonthlyInterest += i.get(4);
            }
        }
        return totalMonthlyInterest;
    }

        /**
         * Bonus rows are the ones with a negative index.
         */
        public int getTotalBonusInterest() {
        int totalBonusInterest = 0;
        for(List<Integer> i : this.status) {
            if (i.get(0) < 0){
                totalBonusInterest += i.get(4);
            }
        }
        return totalBonusInterest;
    }

    /**
     * Principal plus both interest totals; prepayments are already part of amount, so they add
     * nothing more.
     */
    public int getTotalPaymentAmount() {
        return getTotalBonusInterest() + getTotalMonthlyInterest() + this.amount;
    }

    /**
     * Bonus interest is not charged monthly: each stretch at an unchanged bonus balance adds
     * preBonus times the monthly rate times its months to interest, and the next bonus row charges
     * the sum.
     */
    public List<List<Integer>> getStatus() {
        int amount2;
        int amount = this.amount;
        int bonus = this.bonus;
        int balance = amount - bonus;//借入額

        List<List<Integer>> status = new ArrayList();
        List<Integer> interest = new ArrayList();
        DateFormat sdf = new SimpleDateFormat("yyyyMM");
        // Opening row: index 0, start date, full amount and zeros; it has six columns where month
        // rows have seven.
        List<Integer> loan_pattern = new ArrayList();
        loan_pattern.add(0);
        loan_pattern.add(Integer.parseInt(sdf.format(this.calendar.getTime())));//日付
        System.out.println("calender in = " + this.calendar.get(Calendar.YEAR));
        loan_pattern.add(balance + bonus);//借入総額
        loan_pattern.add(0);
        loan_pattern.add(0);
        loan_pattern.add(0);
        status.add(loan_pattern);
        // preBonus is the bonus balance the open interest stretch accrues on, and interestCounter
        // counts its months.
        int preBonus = bonus;
        int bonusCount = 0;
        int interestCounter = 0;
        int taxMonthCount = 0;
        // temp equals i on every pass and gives each month row its index.
        int temp = 0;

        for(int i = 1; i < this.times + 1; ++i) {
            List<Integer> monthly = new ArrayList();
            ++temp;
            // This mutates the Calendar passed to the constructor, so
            // the caller's object ends on the last scheduled month.
            this.calendar.add(Calendar.MONTH, 1);
            amount2 = balance;
            // The final scheduled month pays the whole remaining ordinary balance, absorbing
            // earlier truncation; its last column is the bonus still owed. The bonus-month and tax
            // steps below still run for it.
            if(i == this.times){
                monthly.add(temp);
                monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));//日付
                System.out.println("date = " + sdf.format(calendar.getTime()));
                System.out.println("amount2 = " + 0);
                monthly.add(0);
                monthly.add(balance);
                monthly.add((int)(this.rate * balance / 12.0));
                monthly.add(balance + (int)(balance * this.rate / 12.0));
                monthly.add(bonus + 0);
                status.add(monthly);
                amount2 = 0;
                // The bonus balance accrues this month's interest too, as in every earlier month.
                interestCounter++;
            }else {
                // A prepayment month adds the prepayment's ordinary share to the instalment; if
                // two of times2, times3 and times4 are equal, only the first match applies.
                if (i == this.times2 || i == this.times3 || i == this.times4) {
                    if (i == this.times2) {
                        amount2 -= getMonthlyPayment() + ordinaryNumber;
                        System.out.println("ordinaryNumber " + ordinaryNumber);
                        if (amount2 < 0) {
                            amount2 = 0;
                        }
                    } else if (i == this.times3) {
                        amount2 -= getMonthlyPayment() + ordinaryNumber3;
                        System.out.println("ordinaryNumber3 " + ordinaryNumber3);
                        if (amount2 < 0) {
                            amount2 = 0;
                        }
                    } else if (i == this.times4) {
                        amount2 -= getMonthlyPayment() + ordinaryNumber4;
                        System.out.println("ordinaryNumber4 " + ordinaryNumber4);
                        if (amount2 < 0) {
                            amount2 = 0;
                        }
                    }
                } else {
                    amount2 -= getMonthlyPayment();
                    if (amount2 < 0) {
                        amount2 = 0;
                    }
                }

                // Once under one instalment would remain, this row pays the whole balance and the
                // schedule ends: instalment 22,857 and balance 30,000 leave 7,143, so it pays
                // 30,000. The break skips the bonus-month and tax steps.
                if (amount2 < getMonthlyPayment()) {
                    monthly.add(temp);
                    monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                    monthly.add(0);
                    monthly.add(balance);
                    monthly.add((int)(this.rate * balance / 12.0));
                    monthly.add(balance+(int)(balance * this.rate / 12.0));
                    monthly.add(bonus);
                    status.add(monthly);
                    System.out.println("final count = " + sdf.format(this.calendar.getTime()));
                    // Closes the open stretch counting this month: preBonus 200,000, rate 0.012
                    // and interestCounter 2 give 600.
                    interest.add((int)(preBonus * (rate / 12.0 * ((double)interestCounter + 1))));

                    // Any bonus left is paid in one more six-column bonus row, indexed after the
                    // last one so far.
                    if (bonus != 0) {

                        monthly = new ArrayList();
                        monthly.add(-(bonusCount + 1));
                        monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                        monthly.add(0);
                        monthly.add(bonus);
                        monthly.add(getPeriodTotalInterest(interest));
                        monthly.add(getPeriodTotalInterest(interest) + bonus);
                        status.add(monthly);

                    }
                    break;
                }

                /*ここから通常の行処理*/

                monthly.add(temp);//回数
                monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));//日付
                monthly.add(amount2);//残高

                if (i == this.times2 || i == this.times3 || i == this.times4) {

                    if (i == this.times2) {

                        monthly.add(getMonthlyPayment() + ordinaryNumber);//返済額（繰り上げ返済）
                    } else if (i == this.times3) {
                        monthly.add(getMonthlyPayment() + ordinaryNumber3);//返済額（繰り上げ返済）
                    } else if (i == this.times4) {
                        monthly.add(getMonthlyPayment() + ordinaryNumber4);//返済額（繰り上げ返済）
                    }

                }else{
                    monthly.add(getMonthlyPayment());
                }
                // Interest is on balance, the ordinary balance before this month's payment:
                // 800,000 at 0.012 gives 800.
                monthly.add((int)(this.rate * balance / 12.0));//利息
                if (i == this.times2 || i == this.times3 || i == this.times4) {
                    if (i == this.times2) {
                        monthly.add(getMonthlyPayment() + (int)(balance * this.rate / 12.0) + ordinaryNumber);
                    } else if (i == this.times3) {
                        monthly.add(getMonthlyPayment() + (int)(balance * this.rate / 12.0) + ordinaryNumber3);
                    } else if (i == this.times4) {
                        monthly.add(getMonthlyPayment() + (int)(balance * this.rate / 12.0) + ordinaryNumber4);
                    }

                }else{

                    monthly.add(getMonthlyPayment() + (int)(balance * this.rate / 12.0));
                }
                monthly.add(amount2 + bonus);//繰越額＝残高＋ボーナス
                status.add(monthly);
                System.out.println("date = " + sdf.format(this.calendar.getTime()));
                System.out.println("amount2 = " + amount2 );

                // A prepayment's bonus share gets its own row with zero interest, reusing the same
                // index and date; its last column, minus that share, keeps the month's combined
                // balance right.
                if (times2 == i && this.bonusNumber != 0){
                    bonus -= this.bonusNumber;
                    monthly = new ArrayList();
                    monthly.add(temp);
                    monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                    monthly.add(bonus);
                    monthly.add(this.bonusNumber);
                    monthly.add(0);
                    monthly.add(this.bonusNumber);
                    monthly.add(-this.bonusNumber);

                    status.add(monthly);
                }else if (times3 == i && this.bonusNumber3 != 0){
                    bonus -= this.bonusNumber3;
                    monthly = new ArrayList();
                    monthly.add(temp);
                    monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                    monthly.add(bonus);
                    monthly.add(this.bonusNumber3);
                    monthly.add(0);
                    monthly.add(this.bonusNumber3);
                    monthly.add(-this.bonusNumber3);

                    status.add(monthly);
                }else if (times4 == i && this.bonusNumber4 != 0){
                    bonus -= this.bonusNumber4;
                    monthly = new ArrayList();
                    monthly.add(temp);
                    monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                    monthly.add(bonus);
                    monthly.add(this.bonusNumber4);
                    monthly.add(0);
                    monthly.add(this.bonusNumber4);
                    monthly.add(-this.bonusNumber4);

                    status.add(monthly);
                }
                // Next month's interest is charged on the balance after this payment.
                balance = amount2;

                // When a prepayment just cut the bonus balance, the old stretch closes counting
                // this month and a new one starts; otherwise the stretch grows by a month.
                if (this.bonus != 0){
                    if (preBonus == bonus){
                        interestCounter++;
                    }else{
                        interest.add((int) (preBonus * (rate / 12.0 * ((double) interestCounter + 1))));
                        preBonus = bonus;
                        interestCounter = 0;
                    }
                }
            }

            if(this.noBonus == false) {

                // calendar was advanced above, so this tests the month just scheduled.
                if (calendar.get(Calendar.MONTH) + 1 == this.bonusMonth || calendar.get(Calendar.MONTH) + 1 == this.bonusMonth2) {

                    monthly = new ArrayList();
                    bonusCount++;
                    // No + 1 here, because interestCounter already includes this month.
                    interest.add((int) (preBonus * (rate / 12.0 * interestCounter)));
                    interestCounter = 0;
                    if (bonus != 0) {

                        System.out.println("bonusCount = " + bonusCount);
                        // A regular instalment needs enough bonus left and must not be the last
                        // counted one; otherwise the row pays all remaining bonus and sets it to
                        // 0.
                        if (bonus >= getBonusPayment()) {
                            if (bonusCount != this.bonusTimes) {
                                bonus -= getBonusPayment();

                                monthly.add(-bonusCount);
                                monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                                monthly.add(bonus);
                                monthly.add(getBonusPayment());
                                monthly.add(getPeriodTotalInterest(interest));
                                monthly.add(getBonusPayment() + getPeriodTotalInterest(interest));
                                System.out.println("interest = " + interest);

                                monthly.add(-getBonusPayment());

                            } else {
                                monthly.add(-bonusCount);
                                monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                                monthly.add(0);
                                monthly.add(bonus);
                                monthly.add(getPeriodTotalInterest(interest));
                                monthly.add(getPeriodTotalInterest(interest) + bonus);

                                monthly.add(0 - bonus);
                                bonus = 0;
                            }

                        } else {
                            monthly.add(-bonusCount);
                            monthly.add(Integer.parseInt(sdf.format(this.calendar.getTime())));
                            monthly.add(0);
                            monthly.add(bonus);
                            monthly.add(getPeriodTotalInterest(interest));
                            monthly.add(bonus + getPeriodTotalInterest(interest));

                            monthly.add(0 - bonus);
                            bonus = 0;
                        }

                        status.add(monthly);
                        // preBonus follows the new bonus balance; the interest list and counter
                        // reset even when no bonus was left.
                        preBonus = bonus;
                    }
                    interest = new ArrayList();
                    interestCounter = 0;

                }
            }

            // Within the first 120 months taxMonthCount reaches 11 at months 11, 22 and so on up
            // to 110, so at most 10 amounts are added.
            if (i < 121){

                taxMonthCount++;

                if(taxMonthCount == 11){
                    // 1% of the combined ordinary and bonus balance after this month, capped at
                    // 400,000: 600,000 plus 200,000 gives 8,000.
                    int taxAmount = (bonus + amount2) / 100;
                    if (taxAmount >= 400000){
                        taxAmount = 400000;
                    }
                    tempPreservedTax = taxAmount;
                    preservedTax += tempPreservedTax;
                    tempPreservedTax = 0;
                    taxMonthCount = 0;
                }
            }

        }
        return status;
    }

    /**
     * An empty list gives 0.
     */
    private int getPeriodTotalInterest(List<Integer> interest) {
        int totalPeriodInterest = 0;
        for(Integer i : interest) {
            totalPeriodInterest += i;
        }
        return totalPeriodInterest;
    }

    public int getPreservedTax() {
        return this.preservedTax;
    }

    /**
     * Filled by the constructor's getStatus call; the totals methods read column 0 as the row
     * index and column 4 as interest.
     */
    public List<List<Integer>> status;

}
