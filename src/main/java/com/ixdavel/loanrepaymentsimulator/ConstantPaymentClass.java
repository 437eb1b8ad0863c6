/*
 * Builds a monthly repayment schedule for a loan paid in fixed amounts that change as the balance
 * falls below given thresholds. The constructor chooses the first payment, fills default lists,
 * has countTimes estimate the number of payments, and builds eachTimes through getEachStatus,
 * leaving it null when countTimes returns 0. Each row holds six ints: payment number, yyyyMM
 * month, remaining balance, principal, interest and their sum. Row 0 holds the start month and the
 * full amount, and the calendar passed in is advanced in place.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConstantPaymentClass {
    Context context;
    Calendar calendar;
    public int amount;//借入額
    double rate;//年利
    int monthlyPayment;
    int amount2;
    int times;
    List<List<Integer>> eachTimes;//状況カード
    List<List<Integer>> paymentRanks;
    /**
     * Pairs of a yyyyMM month key and an extra amount added to the balance in that month. When the
     * list is empty, a single entry with amount 0 is put in.
     */
    List<List<Integer>> addMoney;
    public ConstantPaymentClass(int amount, int pay, double rate, Calendar startCalendar,List<List<Integer>> ranks) {
        this.amount = amount;
        if (ranks == null || ranks.size() == 0 || ranks.isEmpty()) {
            monthlyPayment =pay;
        } else {
            monthlyPayment = ranks.get(0).get(1);
        }
        this.rate = rate;
        if (addMoney == null || addMoney.isEmpty()) {
            List<Integer> list = new ArrayList<>();
            List<List<Integer>>lists = new ArrayList<>();
            list.add(1968);
            list.add(0);
            lists.add(list);
            addMoney = lists;
        } else {
            addMoney = addMoney;
        }
        if (ranks == null || ranks.isEmpty()) {
            List<Integer> list = new ArrayList<>();
            List<List<Integer>>lists = new ArrayList<>();
            list.add(0);
            list.add(pay);
            lists.add(list);
            paymentRanks = lists;
        } else {
            paymentRanks=ranks;
        }
        times = countTimes(amount,paymentRanks);//支払回数
        this.calendar = startCalendar;
        eachTimes = times == 0 ? null : getEachStatus();

    }
    private List<List<Integer>> getEachStatus() {
        List<List<Integer>> lists = new ArrayList<>();
        List<Integer> list = new ArrayList<>();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        list.add(0);
        list.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
        list.add(amount);
        list.add(0);
        list.add(0);
        list.add(0);
        lists.add(list);
        amount2 = amount;
        int i2 = 0;
        // times is recomputed inside the body as the remaining count plus i, so the loop bound
        // moves. Once the balance reaches 0, renewTimes gives 0 and times equals i, so the loop
        // ends after this pass unless monthToAdd adds more.
        for (int i = 1;i < times+1;i++) {
            i2++;
            calendar.add(Calendar.MONTH, 1);
            List<Integer> list2 = new ArrayList<>();
            // Interest is charged on the balance before this payment and rounded down: 1,000,000
            // at 0.012 gives 1,000.
            int interest = getInterest2(amount2);
            // The last rank whose threshold is at or below the balance wins. With [0, 30000] and
            // [500000, 50000], a balance of 600,000 pays 50,000 and a balance of 400,000 pays
            // 30,000.
            for (List<Integer> rank :paymentRanks) {
                if (amount2 >= rank.get(0)) {
                    monthlyPayment = rank.get(1);
                }
            }
            int im = monthlyPayment;
            int principal = im - interest;
            if (principal < 0) {//利子が支払い額を上回る場合
                // The caller treats null as a payment below the interest.
                return null;
            }
            amount2 = amount2 - (im - interest);
            // The last payment covers only what is left. A balance of 20,000 with interest 20 and
            // payment 30,000 overshoots to -9,980, so principal becomes 20,000 and the balance 0.
            if (amount2 < 0) {
                amount2 = amount2 + (im - interest);
                principal = amount2;
                amount2 = 0;
            }
            renewTimes();//支払い回数計算
            times =  times+ i;//時間が増えるから支払い回数も増える

            for (List<Integer> rank :addMoney) {
                if (Integer.parseInt(dateFormat.format(calendar.getTime())) == rank.get(0)) {
                    renewValues(rank);
                    times = times + i;

                } else {
                    int a = rank.get(0);
                    int a2 = calendar.get(Calendar.YEAR);
                    int a3 = calendar.get(Calendar.MONTH);
                    int monthToAdd = (a/100-a2)*12+((a%100-a3));
                    if (monthToAdd > 0) {
                        times = times + monthToAdd;
                    }

                }
            }
            list2.add(i2);
            list2.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
            list2.add(amount2);
            list2.add(principal);
            list2.add(interest);
            int ip = principal + interest;
            list2.add(ip);
            if (!(amount2 == 0 && ip == 0)) {
                lists.add(list2);
            }
        }
        return lists;
    }
    public int getPaymentTimes() {
        int a = 0;
        for (int i = 0;i < eachTimes.size();i++) {
            if (!(eachTimes.get(i).get(0) == 0)) {
                a = a + 1;
            }
        }
        return a;
    }
    public int getInterest(int i) {
        // Row 0 is the starting state, so i = 0 returns the first payment's interest.
        return eachTimes.get((i + 1)).get(4);
    }
    public int getTotalInterest() {
        int a = 0;
        for (List<Integer> list: eachTimes) {
            if (! (list.size() == 1)) {
                a = a + list.get(4);
            }
        }
        return a;
    }
    private int getInterest2(int i3) {
        return (int) Math.floor(i3 * rate / 12);
    }
    private  void renewValues(List<Integer> list) {
        int i = list.get(1);
        amount2 = amount2+i;
        renewTimes();
    }
    private void renewTimes() {
        int i2 = amount2;
        int times = 0;
        while (!(i2 <= 0)) {
            int i = monthlyPayment;
            i2 = i2 - (i - (int) Math.floor(i2 * rate / 12));
            times++;
        }
        this.times = times;

    }
    /**
     * Each outer pass picks the payment of the last rank whose threshold is at or below the
     * balance, stopping at the first larger threshold, then pays down until the balance falls
     * below that threshold or is repaid. Returns 0 when interest on the new balance reaches the
     * payment or when more than 1200 payments would be needed.
     */
    private int countTimes(int amount,List<List<Integer>> list) {//支払い回数
        int i2= amount;
        int ca = 0;
        int pay = 0;
        int a = 0;
        boolean unpayable = false;
        while (!(i2 <= 0)) {
            for (List<Integer> rank: list) {
                if (rank.get(0)<= i2) {
                    pay = rank.get(1);
                    a = rank.get(0);
                } else {
                    break;
                }
            }
            while (i2 >= a && i2 > 0) {

                i2 = i2 - (pay - (int) Math.floor(i2 * rate / 12));
                if (((int)Math.floor(i2 * rate / 12)) >= pay) {
                    unpayable = true;
                }
                if (unpayable) {//利子が支払い額以上なら計算できない
                    return 0;
                }
                if (++ca > 1200) {//定額月払いのとき何回支払うかテストする
                    return 0;
                }
            }
        }
        return ca;
    }
}
