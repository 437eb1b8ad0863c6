/*
 * Simulates a loan repaid in equal monthly principal installments, with an optional bonus portion
 * repaid separately in the two bonus calendar months of each year. The constructor fixes the
 * monthly installment and counts the bonus months that fall inside the term. Interest is the
 * remaining balance times rate/12 per month, floored or truncated to int. The total methods only
 * read fields, while getStatus walks the schedule month by month on the stored Calendar, emitting
 * one row per month and per bonus payment and adding to preservedTax, so getPreservedTax is only
 * filled after getStatus runs.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlatBaseMoneyClass {
    /**
     * The caller's Calendar is stored as given, and getStatus advances it in place.
     */
    Calendar calendar;
    int startMonth;
    int amount;
    int times;
    /**
     * Accumulates across getStatus calls and is never reset.
     */
    int preservedTax;
    int tempPreservedTax;
    /**
     * Used as a count of months before the first bonus, both for that bonus's interest and to find
     * its calendar month.
     */
    int firstBonusMonth;
    int secondBonusMonth;
    int monthlyPayment;
    int bonusPayment;
    int bonus;
    int bonusTimes;

    double rate;
    int bonusMonth;
    private boolean noBonus;

    public FlatBaseMoneyClass(int amount, int times, double rate, int bonus, int firstBonusMonth, int bonusMonth,Calendar calendar,int secondBonusMonth) {
        this.amount = amount;
        this.times = times;

        this.rate = rate;
        this.bonus = bonus;
        this.firstBonusMonth = firstBonusMonth;
        // Integer division already truncates, so amount 3,000,000, bonus 600,000 and times 24 give
        // 100,000.
        monthlyPayment = (int)Math.floor((amount - bonus) / times);
        this.calendar = calendar;
        this.bonusMonth = bonusMonth;
        this.secondBonusMonth = secondBonusMonth;
        if (bonus == 0) {
            noBonus = true;
        }
        // Calendar.MONTH is zero-based, so the +1 yields 1..12.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        bonusTimes = calculateBonusTimes();
        preservedTax = 0;
        tempPreservedTax = 0;
    }
    public int getMonthlyPayment (){
        return (int)(Math.floor((amount - bonus) / times));
    }
    public int getBonusPayment (){
        // Divides by the count from the constructor, which can be 0 when no bonus month falls
        // inside the term.
        return (int)(Math.floor( bonus / bonusTimes));
    }
    public int getMonthlyInterest (int currentTime){
        // The balance before installment currentTime is the monthly principal minus
        // (currentTime-1) installments. Amount 1,200,000, no bonus, 12 times and rate 0.12 give
        // 1,000,000 × 0.01 = 10,000 for currentTime 3.
        return (int)(Math.floor((amount - bonus - (int)(Math.floor((amount - bonus)/times)) * (currentTime-1)) * rate /12.0));
    }
    private int getBonusPrincipal (){
        return bonus / calculateBonusTimes();
    }

    private int calculateBonusTimes (){
        //times回毎月払いかかるときに何回ボーナスと被るか。
        int bonusTimes = 1;
        // One month after startMonth, wrapped to 1..12. For example, a startMonth of 11 gives 12
        // and 12 gives 1. The range checks below compare this against the 1..12 bonus months.
        int startLoanMonth = startMonth % 12 + 1;
        // This can exceed 12 when the term crosses a year end: start 11 with times 4 gives 14.
        int endLoanMonth = ((startLoanMonth) + times - 1);

            if (times <= 12) {
                if (endLoanMonth <= 12) {
                    // Example without wrap: start 3 with times 6 ends at 8, and with bonus months
                    // 6 and 12 only month 6 is inside, giving 1.
                    if (startLoanMonth <= bonusMonth) {
                        if (endLoanMonth < bonusMonth) {
                            bonusTimes = 0;
                        }
                        if (startLoanMonth <= secondBonusMonth && endLoanMonth >= secondBonusMonth) {
                            bonusTimes += 1;
                        }
                    } else if (startLoanMonth <= bonusMonth || startLoanMonth > secondBonusMonth || endLoanMonth < secondBonusMonth) {
                        bonusTimes = 0;
                    }

                } else {
                    bonusTimes = 0;
                    // Maps each month index back to 1..12 and counts matches, so start 11 with
                    // times 4 visits 11, 12, 1 and 2.
                    for (int i = startLoanMonth; i < endLoanMonth + 1; i++) {
                        if ((i - 1) % 12 + 1 == bonusMonth) bonusTimes += 1;
                        if ((i - 1) % 12 + 1 == secondBonusMonth) bonusTimes += 1;
                    }
                }
            } else {

                //laterBonus in this year
                if (startLoanMonth <= bonusMonth) {
                    bonusTimes += 1;
                }else if (startLoanMonth <= bonusMonth || startLoanMonth > secondBonusMonth) {
                    bonusTimes = 0;
                }
                //lastBonus in last year
                if (endLoanMonth%12 < secondBonusMonth ) {
                    if(endLoanMonth%12 < bonusMonth) {
                        ;
                    } else {
                        bonusTimes += 1;
                    }
                } else {
                    bonusTimes+=2;
                }
                //bonusTimes within the range
                bonusTimes += (times-(12-startLoanMonth)-(endLoanMonth%12))/6;
            }

        return bonusTimes;
    }

    public int getBonusInterest(int currentBonusTime){
        int currentPrincipal = bonus;
        // Calendar month of the first bonus: startMonth 4 with firstBonusMonth 3 gives 6%12+1 = 7.
        int firstBonusCalendarMonth = (startMonth + firstBonusMonth - 1) % 12 + 1;
        boolean firstBonusInSecondMonth = false;
        if (firstBonusCalendarMonth == secondBonusMonth){
            firstBonusInSecondMonth = true;
        }
        // First bonus charges interest on the whole bonus for firstBonusMonth months: 600,000 at
        // rate 0.012 over 3 months gives 1,800.
        int currentInterest = (int)(Math.floor ( bonus * ((rate / 12.0) * firstBonusMonth)));
        // Writes to standard output on every call, including each call from getStatus and
        // getTotalBonusInterest.
        System.out.println("bonus = " + bonus + "firstBonusMonth = " + firstBonusMonth);
        if (  currentBonusTime == 1) {
            return currentInterest;
        }else {
            currentInterest = 0;

            // Each earlier bonus reduces the principal by bonus divided by a freshly recomputed
            // bonus count.
            for (int i = 0; i < currentBonusTime - 1; i++) {
                currentPrincipal -= getBonusPrincipal();
            }
            // Gaps between bonus payments alternate. When the first bonus falls in bonusMonth, odd
            // steps span bonusMonth to secondBonusMonth, and even steps wrap around the year as
            // 12 - secondBonusMonth + bonusMonth; when it falls in secondBonusMonth
            // (firstBonusInSecondMonth), the other way round. With months 6 and 12, both gaps are 6.
            if(!firstBonusInSecondMonth && (currentBonusTime - 1) % 2 == 1) {
                currentInterest = (int)((secondBonusMonth - bonusMonth) * currentPrincipal * rate / 12.0);
            }else if(!firstBonusInSecondMonth && (currentBonusTime - 1) % 2 == 0) {
                currentInterest = (int)((12 - secondBonusMonth + bonusMonth) * currentPrincipal * rate / 12.0);
            }

            if(firstBonusInSecondMonth && (currentBonusTime - 1) % 2 == 1) {
                currentInterest = (int)(currentPrincipal * (12 - secondBonusMonth + bonusMonth) * rate / 12.0);
            }else if(firstBonusInSecondMonth && (currentBonusTime - 1) % 2 == 0) {
                currentInterest = (int)(currentPrincipal * (secondBonusMonth - bonusMonth) * rate / 12.0);
            }
        }
        return currentInterest;
    }

    public int getTotalMonthlyInterest(){
        int currentPrincipal = amount - bonus;
        int currentPayment = (int)(Math.floor((amount - bonus) / times));
        int currentInterest;
        int totalInterest=0;
        // Yields the same values as getMonthlyInterest(i) for i from 1 to times, summed.
        for (int i = 0;i < times;i++){
            currentInterest= (int)(Math.floor(currentPrincipal * rate /12.0));
            totalInterest += currentInterest;
            currentPrincipal -= currentPayment;
        }
        return totalInterest;
    }
    public int getTotalBonusInterest(){
        int currentInterest;
        int totalInterest=0;
        // The loop bound recomputes the bonus count on every iteration.
        for (int i = 1;i < calculateBonusTimes() + 1 ;i++){
            currentInterest= getBonusInterest(i);
            totalInterest += currentInterest;
        }
        return totalInterest;
    }
    public int getTotalPaymentAmount(){
        return  getTotalBonusInterest() + getTotalMonthlyInterest() + amount;
    }

    public List<List<Integer>> getStatus (){
        // The local copy shadows the field, so getBonusPayment and getBonusInterest keep using the
        // original bonus while this one counts down.
        int bonus = this.bonus;
        int currentPrincipal = amount - bonus;
        List<List<Integer>> calculationLog = new ArrayList<>();
        List<Integer> currentPaymentStatus = new ArrayList();
        DateFormat df = new SimpleDateFormat("yyyyMM");
        // The start row has six fields (0, yyyyMM, full amount, three zeros), while the others
        // have seven.
        List<Integer> startInfo = new ArrayList();
        startInfo.add(0);
        startInfo.add(Integer.parseInt(df.format(calendar.getTime())));
        startInfo.add(currentPrincipal + bonus);//remaining
        startInfo.add(0);
        startInfo.add(0);
        startInfo.add(0);

        calculationLog.add(startInfo);
        int currentTimes = 0;
        int bonusCount = 0;
        int taxMonthCount = 0;
        for (int i=1;i<times + 1;i++) {
            List<Integer> currentData = new ArrayList();
            currentTimes += 1;
            // Moves the shared Calendar forward, so a second getStatus call starts times months
            // later.
            calendar.add(Calendar.MONTH,1);
            // The last row pays whatever principal remains, absorbing the floor remainder: 1,000
            // over 3 months pays 333, 333, then 334.
            if( i == times){
              //最終月
                currentData.add(currentTimes);
                currentData.add(Integer.parseInt(df.format(calendar.getTime())));
                currentData.add(0);
                currentData.add( currentPrincipal);
                currentData.add(getMonthlyInterest(i));
                currentData.add(currentPrincipal + getMonthlyInterest(i));
                currentData.add(bonus + 0);

                currentPrincipal = 0;

            }else {

                currentPrincipal -= getMonthlyPayment();
                currentData.add(currentTimes);
                currentData.add(Integer.parseInt(df.format(calendar.getTime())));

                currentData.add(currentPrincipal);
                currentData.add(monthlyPayment);
                currentData.add(getMonthlyInterest(i));

                currentData.add(getMonthlyPayment() + getMonthlyInterest(i));
                currentData.add(currentPrincipal + bonus);
            }
            calculationLog.add(currentData);
            if(!noBonus){
                // The month is read after the advance, so a bonus row follows the monthly row for
                // that month.
                if (calendar.get(Calendar.MONTH) + 1 == bonusMonth || calendar.get(Calendar.MONTH) + 1 == secondBonusMonth){
                 //ボーナスの月

                    List<Integer> bonusData = new ArrayList();
                    bonusCount++;
                    // The final bonus pays the whole remaining bonus, absorbing rounding from
                    // getBonusPayment.
                    if( bonusCount == bonusTimes){
                        bonusData.add(-bonusCount);
                        bonusData.add(Integer.parseInt(df.format(calendar.getTime())));

                        bonusData.add(0);
                        bonusData.add(bonus);
                        bonusData.add(getBonusInterest(bonusCount));
                        bonusData.add(getBonusInterest(bonusCount) + bonus);
                        bonusData.add(0 - bonus);
                        bonus = 0;
                    }else {
                        int previousBonus = bonus;
                        bonus -= getBonusPayment();
                        bonusData.add(-bonusCount);
                        bonusData.add(Integer.parseInt(df.format(calendar.getTime())));
                        bonusData.add(bonus);
                        bonusData.add(getBonusPayment());
                        bonusData.add(getBonusInterest(bonusCount));
                        bonusData.add(getBonusPayment() + getBonusInterest(bonusCount));
                        bonusData.add(bonus - previousBonus);
                    }
                    calculationLog.add(bonusData);
                }
            }
            //preservedTax
            if(i < 121) {
                taxMonthCount += 1;
                if (taxMonthCount == 11 ) {
                    // One percent of the balance, capped at 400,000: a 50,000,000 balance gives
                    // 500,000, so 400,000 is added.
                    tempPreservedTax = (currentPrincipal + bonus) / 100;
                    if (tempPreservedTax > 400000)
                    preservedTax += 400000;
                    else
                    preservedTax += tempPreservedTax;
                    tempPreservedTax = 0;
                    taxMonthCount = 0;
                }
            }
        }
        return calculationLog;
    }
    public int getPreservedTax() {
        // Zero until getStatus has run, and it grows on each further call.
        return preservedTax;
    }

}
