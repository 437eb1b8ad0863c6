/*
 * Builds a month-by-month repayment schedule in which a fixed principal, price, is paid each month
 * together with interest on the balance left before that payment. The constructor sets the payment
 * count to amount divided by price, rounded up, and sets it to 0 above 1200, which leaves
 * eachTimes null. Otherwise getEachStatus fills eachTimes with rows of {number, yyyyMM, balance,
 * principal, interest, payment}, with row 0 as the starting state. The getters sum or read its
 * columns, so they need eachTimes to be non-null.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FlatRevolvingClass {
    int amount;
    int price;
    double rate;
    Calendar calendar;
    int paymentTimes;
    List<List<Integer>> eachTimes;
    List<List<Integer>> addMoney;
    List<List<Integer>> paymentRanks;

    int amount2;
    int paymentTimes2;

    public FlatRevolvingClass(int amount, int price, double rate, Calendar calendar){
        this.amount = amount;
        this.price = price;
        this.rate = rate;
        this.calendar = calendar;
        // Integer division already floors, and a remainder adds one: 10,000 at 3,000 gives 3 + 1 =
        // 4. A price of zero throws ArithmeticException.
        this.paymentTimes = (int) Math.floor(amount / price);
        if(amount % price != 0) this.paymentTimes += 1;
        if(this.paymentTimes > 1200) this.paymentTimes = 0;
        // addMoney and paymentRanks are always null at this point, so only the first branch of
        // each check ever runs.
        if(addMoney == null || addMoney.isEmpty()) {
            addMoney = new ArrayList<>();
            List<Integer> list = new ArrayList<>();
            list.add(1968);
            list.add(0);
            addMoney.add(list);
        } else {
            addMoney = new ArrayList<>();
        }
        if(paymentRanks == null || paymentRanks.isEmpty()) {
            paymentRanks = new ArrayList<>();
            List<Integer> list = new ArrayList<>();
            list.add(0);
            list.add(price);
            paymentRanks.add(list);
        } else {
            paymentRanks = new ArrayList<>();
        }
        eachTimes = this.paymentTimes == 0 ? null : getEachStatus();
    }

    public int getPaymentTimes(){
        int times = 0;
        for(List<Integer> list : eachTimes){
            if(list.get(0) != 0){
                times++;
            }
        }
        // The starting row, whose number is 0, is left out of the count.
        return times;
    }
    /**
     * times counts from 0 for the first payment; the +1 skips the starting row.
     */
    public int getInterest(int times){
        return eachTimes.get(times + 1).get(4);
    }
    /**
     * The starting row also has six entries, so the size check keeps it, but its interest and
     * payment are 0 and do not change the sums.
     */
    public int getTotalInterest(){
        int total = 0;
        for(List<Integer> list : eachTimes){
            if(list.size() != 1) total += list.get(4);
        }
        return total;
    }
    public int getTotalPaymentAmount(){
        int total = 0;
        for(List<Integer> list : eachTimes){
            if(list.size() != 1) total += list.get(5);
        }
        return total;
    }


    private List<List<Integer>> getEachStatus(){
        List<List<Integer>> toList;
        toList = new ArrayList<>();
        amount2 = amount;
        paymentTimes2 = paymentTimes;
        // Row dates are stored as ints in year-then-month form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        List<Integer> parameters = new ArrayList<>();
        parameters.add(0);
        parameters.add(Integer.parseInt(dateFormat.format(this.calendar.getTime())));
        parameters.add(this.amount2);
        parameters.add(0);
        parameters.add(0);
        parameters.add(0);
        toList.add(parameters);
        int k = 0;
        for(int i = 1; i < this.paymentTimes2 + 1; i++){
            List<Integer> parameters2 = new ArrayList<>();
            k++;
            // The Calendar given to the constructor is changed in place.
            this.calendar.add(Calendar.MONTH, 1);
            // Interest is floor(balance × rate / 12), taken on the balance before this month's
            // principal: 100,000 at 0.15 gives 1,250. With 10,000 at 3,000, the fourth month
            // starts at 1,000, goes to −2,000, is restored to 1,000, and that 1,000 plus interest
            // is paid.
            int interest = getInterest2(this.amount2);
            int beforeAm = this.amount2;
            this.amount2 -= this.price;
            int payment = this.price + interest;
            // 最終回は残りの元金と利息だけを支払う
            if(this.amount2 < 0){
                this.amount2 += this.price;
                payment = this.amount2 + interest;
                this.amount2 = 0;
            }
            parameters2.add(k);
            parameters2.add(Integer.parseInt(dateFormat.format(this.calendar.getTime())));
            parameters2.add(this.amount2);
            // Column 3 is the principal paid: on the last payment, the balance that was left.
            parameters2.add(payment == (beforeAm + interest) ? beforeAm : this.price);
            parameters2.add(interest);
            parameters2.add(payment);
            // A row is dropped only when both the balance and the payment are 0.
            if(!(this.amount2 == 0 && payment == 0)) toList.add(parameters2);
        }
        return toList;
    }
    private void reNewValues(List<Integer> list){
        this.amount2 += list.get(1);
        reNewTimes();
    }
    private int getInterest2(int newAmount){
        return (int) Math.floor(newAmount * this.rate / 12.0);
    }
    /**
     * Rounds up only when the quotient is above zero, so 500 at 1,000 gives 0 while 2,500 gives 3.
     */
    private void reNewTimes(){
        this.paymentTimes2 = (int) Math.floor(this.amount2 / this.price);
        if(this.amount2 % this.price != 0 && (this.amount2 / this.price) > 0) this.paymentTimes2++;
    }
}
