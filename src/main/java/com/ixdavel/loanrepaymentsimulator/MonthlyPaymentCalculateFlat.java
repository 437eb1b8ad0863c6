/*
 * Computes repayment figures for a loan repaid in equal principal instalments. The loan has a
 * monthly part and a bonus part, and one bonus repayment falls on every sixth repayment. The term
 * can have one to three interest stages. The constructor stores the inputs and derives the bonus
 * count. calculate() then picks a branch by how many rate maps there are and which neighbouring
 * rates are equal, builds the whole-term total, and runs a separate pass that adds a capped
 * one-percent amount to the preservedTax field every eleventh repayment. It returns one
 * CalculatedPayment per stage whose rate differs from the one before it, with the total and
 * preservedTax only on the first; getMonthlyPayment and getBonusPayment give the flat principal
 * shares that this pass subtracts.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MonthlyPaymentCalculateFlat {
    int amount;//借入金額
    int bonus;//ボーナスの借入金額
    int times;//返済回数
    /**
     * Map 0 holds the starting rate under key 1; maps 1 and 2 hold later stages, whose switch
     * repayment is the key of the last entry their iteration returns. Each value is used as a
     * factor: value minus one is the interest charged per repayment on the remaining balance, and
     * six times that for a bonus repayment.
     */
    List<Map<Integer,Double>> maps;//金利関連情報
    int bonusTimes;//ボーナスの返済回数
    /**
     * Added to by calculate() and copied into the first result. Only the constructor and the
     * under-120-repayment case set it to 0, so it is summed across repeated calculate() calls on
     * the same object.
     */
    int preservedTax;//預け払いの返済を記録する
    /**
     * Holds one capped amount just long enough to add it to preservedTax, and is back at 0 after
     * each addition.
     */
    int tempPreservedTax;//預け払いの返済を記録する
    public MonthlyPaymentCalculateFlat(int amount, int bonus, int times, List<Map<Integer, Double>>maps) {
        this.amount = amount;
        this.bonus = bonus;
        this.times = times;
        this.maps = maps;
        // 120 repayments give 20 bonus repayments. Integer division drops leftover months, and a
        // times below 6 gives 0, after which bonus/bonusTimes throws ArithmeticException.
        bonusTimes=times/6;
        this.preservedTax = 0;
        tempPreservedTax = 0;
    }
    //全返済回の合計返済額と１回あたりの均等返済額と１回あたりのボーナスの返済額を計算する
    public List<CalculatedPayment> calculate(){
        // Gets one entry per rate stage; only the first entry accumulates the whole-term total.
        List<CalculatedPayment> cp = new ArrayList<>();
        CalculatedPayment payment = new CalculatedPayment();
        // myAmount and myBonus are the balances still owed, lowered after each repayment so that
        // interest is always charged on what remains.
        int myAmount=amount;
        int myBonus=bonus;
        //金利が１種類の場合
        if(maps.size()==1){
            //まず毎月の均等返済額とボーナスの返済額を計算し、合計返済額に加算する
            payment.monthly=amount/times+(int)(amount*(maps.get(0).get(1)-1));
            // Adds repayments 1 to times-1, each with interest taken before the balance drops; in
            // the example the interest runs 12,000, 11,000 and on down to 2,000.
            for (int i=1;i<times;i++){
                payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                myAmount=myAmount-amount/times;
            }
            // The last repayment takes whatever balance is left, which absorbs the remainder
            // dropped by amount/times. In the example it is 100,000 + 1,000, so the monthly part
            // of the total is 1,278,000.
            payment.total=payment.total+myAmount+(int)(myAmount*(maps.get(0).get(1)-1));
            // Bonus repayments follow the same pattern, but each carries six repayments' worth of
            // interest, (factor - 1) * 6, on the remaining bonus balance.
            payment.bonus=bonus/bonusTimes+(int)(bonus*((maps.get(0).get(1)-1)*6));
            for (int i=1;i<bonusTimes;i++){
                payment.total=payment.total+bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                myBonus=myBonus-bonus/bonusTimes;
            }
            // The closing bonus repayment clears the leftover bonus balance, including the
            // integer-division remainder.
            payment.total=payment.total+myBonus+(int)(myBonus*((maps.get(0).get(1)-1)*6));
            // The preserved pass works on its own copies of the balances and ignores the rates. It
            // subtracts the flat shares from getMonthlyPayment and getBonusPayment, not the
            // schedule amounts computed above.
            int amount2=amount;
            int bonus2=bonus;
            int taxCounter=0;
            // For times of 121 or more the i > 120 check stops the loop after repayment 121; with
            // times 120 the loop ends on its own after repayment 120.
            for(int i=1;i<times+1;i++){
                //返済回数をiとすると..
                //均等返済の残高は、もとの限度額(インスタンス変数のamount)からi回目までの均等返済額を差し引いた額なので…
                amount2=amount2-getMonthlyPayment();
                //ボーナス返済の残高は、もとのボーナスの限度額（インスタンス変数のbonus）からｎ回目のボーナス返済までのボーナス返済額を差し引いた額
                //n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                if(i%6==0){
                    bonus2=bonus2-getBonusPayment();
                }
                //これから預け払い係数を計算する
                if (i<121){
                    //カウンタが11になったら預け払い額を加算してtaxCounterをリセットする
                    taxCounter++;
                    // Fires at repayments 11, 22 and so on up to 110, so at most ten amounts are
                    // added. With amount 2,400,000, bonus 600,000 and times 120, at repayment 11
                    // the balances are 2,180,000 and 570,000, which gives 27,500.
                    if (taxCounter == 11) {
                        int preserved=(amount2+bonus2)/100;
                        // Each single amount is capped at 400,000, which a combined balance of
                        // 40,000,100 or more would otherwise exceed.
                        preserved=(preserved>400000)?400000:preserved;
                        tempPreservedTax=preserved;
                        this.preservedTax += tempPreservedTax;
                        tempPreservedTax=0;
                        taxCounter =0;
                    }
                }
                // For terms under 120 repayments the result is forced to 0 and the loop stops
                // after its first pass, when the counter is only 1.
                if (this.times<120) {
                    this.preservedTax = 0;
                    break;
                }else if(i>120){
                    break;
                }
            }
            // Only the first entry receives preservedTax; the value is also printed to standard
            // output.
            payment.preservedTax = this.preservedTax;
            System.out.println("preservedTax = " + preservedTax);
            cp.add(payment);
            return cp;
        }else if(maps.size()==2){
            payment.total = 0;
            int n=0;
            // n ends as the key of the last entry that iteration over the second map returns, and
            // that key is the repayment at which the second rate starts.
            for (Map.Entry<Integer, Double> entry : maps.get(1).entrySet()) {
                n = entry.getKey();
            }

            // Double.equals compares the boxed rates. When the second stage has the same rate, the
            // schedule matches the single-rate branch and one entry is returned.
            if(maps.get(0).get(1).equals(maps.get(1).get(n))){
                payment.total = 0;
                payment.monthly=amount/times+(int)(myAmount*((maps.get(0).get(1))-1));
                for (int i=1;i<times;i++){
                    payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                    myAmount=myAmount-amount/times;
                }
                payment.total=payment.total+myAmount+(int)(myAmount*(maps.get(0).get(1)-1));
                payment.bonus=this.bonus/bonusTimes+(int)(this.bonus*((maps.get(0).get(1)-1)*6));
                for (int i=1;i<bonusTimes;i++){
                    payment.total=payment.total+this.bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                    myBonus=myBonus-this.bonus/bonusTimes;
                }
                payment.total=payment.total+myBonus+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                int amount2=amount;
                int bonus2=bonus;
                int taxCounter=0;
                // Same preserved pass as in the single-rate branch, giving the same value for the
                // same principal and term.
                for (int i=1;i<times+1;i++){
                    //均等返済の残高は、もとの限度額（インスタンス変数のamount）からi回目までの均等返済額を差し引いた額なので…
                    amount2=amount2-getMonthlyPayment();
                    //ボーナス返済の残高は、もとのボーナス
                    //の限度額（インスタンス変数のbonus）からｎ回目のボーナス返済までのボーナス返済額を差し引いた額
                    // n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                    if (i % 6 == 0) {
                        bonus2=bonus2-getBonusPayment();
                    }
                    //これから預け払い係数を計算する
                    if (i < 121) {
                        taxCounter++;
                        if (taxCounter == 11) {
                            int preserved=((amount2+bonus2)/100);
                            preserved=(preserved>400000)?400000:preserved;
                            this.tempPreservedTax=preserved;
                            this.preservedTax += this.tempPreservedTax;
                            this.tempPreservedTax = 0;
                            taxCounter = 0;
                        }
                    }
                    if(this.times<120){
                        this.preservedTax = 0;
                        break;
                    } else if(i>120){
                        break;
                    }
                }
                payment.preservedTax = this.preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                cp.add(payment);
                return cp;
            }
            // Repayments 1 to n-1 use the first rate, and the balance left after them is split
            // again across repayments n to times.
            int lastMinMapNumber = n;
            payment.monthly=amount/times+(int)(myAmount*((maps.get(0).get(1))-1));
            // This loop stops at n-1 without a closing remainder payment, because the leftover
            // balance carries into the second stage.
            for (int i=1;i<lastMinMapNumber;i++){
                payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                myAmount=myAmount-amount/times;
            }
            payment.bonus=this.bonus/bonusTimes+(int)(this.bonus*((maps.get(0).get(1)-1)*6));
            // Bonus k falls on repayment 6k, so bonuses 1 to (n+5)/6 - 1 are the ones before
            // repayment n.
            for (int i=1;i<((lastMinMapNumber+5)/6);i++){
                payment.total=payment.total+this.bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                myBonus=myBonus-this.bonus/bonusTimes;
            }
            CalculatedPayment payment2=new CalculatedPayment();
            //金利が切り替わった後の毎月の返済額を計算する
            //残りの元金を切り替わり以降の返済回数（times-lastMinMapNumber+1回）で等分する。
            payment2.monthly=myAmount/(times-lastMinMapNumber+1)+(int)(myAmount*(maps.get(1).get(lastMinMapNumber)-1));
            // With amount 2,400,000, times 120 and n 61, 60 shares of 20,000 leave 1,200,000, and
            // 1,200,000 / 60 keeps the principal share at 20,000, so only the interest factor
            // changes.
            int restAmount=myAmount;
            // Runs times-n repayments with a fixed share taken from myAmount and interest on the
            // shrinking restAmount; the closing addition pays off restAmount, so the count is
            // (n-1) + (times-n) + 1 = times.
            for (int i=lastMinMapNumber;i<times;i++){
                payment.total=payment.total+myAmount/(times-lastMinMapNumber+1)+(int)(restAmount*(maps.get(1).get(lastMinMapNumber)-1));
                restAmount=restAmount-myAmount/(times-lastMinMapNumber+1);
            }
            payment.total=payment.total+restAmount+(int)(restAmount*(maps.get(1).get(lastMinMapNumber)-1));
            // The bonus payments are split in the same way, at the first bonus month from n on,
            // bonus (n+5)/6. For n 61, bonus payment 10 (month 60) is the last one at the old
            // rate, and 11 the first one at the new rate.
            payment2.bonus=myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(myBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
            int restBonus=myBonus;
            // These bonuses plus the closing one number bonusTimes - (n+5)/6 + 1, which matches
            // the divisor, so every bonus is counted once.
            for (int i=(lastMinMapNumber+5)/6;i<bonusTimes;i++){
                payment.total=payment.total+myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(restBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
                restBonus=restBonus-myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1);
            }
            payment.total=payment.total+restBonus+(int)(restBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
            // The preserved pass uses only the original principal and the flat shares, so the
            // second rate does not change it.
            int amount2=this.amount;
            int bonus2=this.bonus;
            int taxCounter=0;
            for (int i=1;i<times+1;i++){
                //均等返済の残高は、もとの限度額（インスタンス変数のamount）からi回目までの均等返済額を差し引いた額なので…
                amount2=amount2-getMonthlyPayment();
                //ボーナス返済の残高は、もとのボーナスの限度額（インスタンス変数のbonus）からｎ回目のボーナス返済までのボーナス返済額を差し引いた額
                // n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                if(i%6==0){
                    bonus2=bonus2-getBonusPayment();
                }
                //これから預け払い係数を計算する
                if(i<121){
                    taxCounter++;
                    if(taxCounter==11){
                        int preserved = (amount2+bonus2)/100;
                        preserved=(preserved>400000)?400000:preserved;
                        this.tempPreservedTax=preserved;
                        this.preservedTax += this.tempPreservedTax;
                        this.tempPreservedTax = 0;
                        taxCounter=0;
                    }
                }
                if(this.times<120) {
                    this.preservedTax = 0;
                    break;
                } else if(i>120){
                    break;
                }
            }
            payment.preservedTax = this.preservedTax;
            System.out.println("preservedTax = " + preservedTax);
            cp.add(payment);
            // payment2 holds only the second stage's first monthly and bonus figures; the total
            // stays on payment.
            cp.add(payment2);
            return cp;
        }else {
            //金利が３段階以上のパターン
            //各Mapの最後のキーを金利が切り替わる返済回とする
            int n=0;
            // Only maps 0 to 2 are read, so any further maps leave the result unchanged. An empty
            // list also lands in this branch, where maps.get(1) throws IndexOutOfBoundsException.
            for (Map.Entry<Integer, Double> entry : maps.get(1).entrySet()) {
                n = entry.getKey();
            }
            int n2=0;
            // n2 is found the same way as n. If n2 is not above n, the second-stage loops add
            // nothing.
            for (Map.Entry<Integer, Double> entry : maps.get(2).entrySet()) {
                n2 = entry.getKey();
            }
            //１番目と２番目、２番目と３番目の金利がそれぞれ違う場合
            if(!maps.get(0).get(1).equals(maps.get(1).get(n))
                    &&!maps.get(1).get(n).equals(maps.get(2).get(n2))
                    &&!(maps.get(0).get(1).equals(maps.get(1).get(n))
                    &&maps.get(1).get(n).equals(maps.get(2).get(n2)))){
                int lastMinMapNumber = n;
                payment.monthly=amount/times+(int)(myAmount*((maps.get(0).get(1))-1));
                for (int i=1;i<lastMinMapNumber;i++){
                    payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                    myAmount=myAmount-amount/times;
                }
                payment.bonus=this.bonus/bonusTimes+(int)(this.bonus*((maps.get(0).get(1)-1)*6));
                for (int i=1;i<((lastMinMapNumber+5)/6);i++){
                    payment.total=payment.total+this.bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                    myBonus=myBonus-this.bonus/bonusTimes;

                }
                CalculatedPayment payment2=new CalculatedPayment();
                //金利が切り替わった後の毎月の返済額を計算する
                //残りの元金を切り替わり以降の返済回数（times-lastMinMapNumber+1回）で等分する。
                payment2.monthly=myAmount/(times-lastMinMapNumber+1)+(int)(myAmount*(maps.get(1).get(lastMinMapNumber)-1));
                int restAmount=myAmount;
                // Unlike the two-rate branch, this stage stops before n2 with no closing payment,
                // so what is left of restAmount moves into the third stage.
                for (int i=lastMinMapNumber;i<n2;i++){
                    payment.total=payment.total+myAmount/(times-lastMinMapNumber+1)+(int)(restAmount*(maps.get(1).get(lastMinMapNumber)-1));
                    restAmount=restAmount-myAmount/(times-lastMinMapNumber+1);
                }
                // The divisor counts every bonus left to the end of the term, and the third stage
                // splits what remains again, as with the monthly part.
                payment2.bonus=myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(myBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
                int restBonus=myBonus;
                for (int i=(lastMinMapNumber+5)/6;i<(n2+5)/6;i++){
                    payment.total=payment.total+myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(restBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
                    restBonus=restBonus-myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1);

                }

                CalculatedPayment payment3=new CalculatedPayment();
                // With amount 2,400,000, times 120, n 41 and n2 81, the first stage's 40 shares of
                // 20,000 leave 1,600,000. 1,600,000 / 80 = 20,000 over 40 repayments leaves
                // 800,000, and 800,000 / 40 = 20,000 again.
                payment3.monthly=restAmount/(times-n2+1)+(int)(restAmount*(maps.get(2).get(n2)-1));
                int lastAmount=restAmount;
                for (int i=n2;i<times;i++){
                    payment.total=payment.total+restAmount/(times-n2+1)+(int)(lastAmount*(maps.get(2).get(n2)-1));
                    lastAmount=lastAmount-restAmount/(times-n2+1);
                }
                // Repayment counts add up to (n-1) + (n2-n) + (times-n2) + 1 = times, and this
                // closing addition clears lastAmount.
                payment.total=payment.total+lastAmount+(int)(lastAmount*(maps.get(2).get(n2)-1));
                payment3.bonus=restBonus/(bonusTimes-(n2+5)/6+1)+(int)(restBonus*((maps.get(2).get(n2)-1)*6));
                // Prints the bonus balance entering the third stage to standard output.
                System.out.println(restBonus);
                int lastBonus=restBonus;
                for (int i=(n2+5)/6;i<bonusTimes;i++){
                    payment.total=payment.total+restBonus/(bonusTimes-(n2+5)/6+1)+(int)(lastBonus*((maps.get(2).get(n2)-1)*6));
                    lastBonus=lastBonus-restBonus/(bonusTimes-(n2+5)/6+1);
                }
                // The closing bonus clears lastBonus, so the bonus repayments across the three
                // stages number bonusTimes.
                payment.total=payment.total+lastBonus+(int)(lastBonus*((maps.get(2).get(n2)-1)*6));
                // Same preserved pass as the other branches, independent of the three rates.
                int amount2=this.amount;
                int bonus2=this.bonus;
                int taxCounter=0;
                for (int i=1;i<times+1;i++){
                    //均等返済の残高は、もとの限度額
                    // （インスタンス変数のamount）からi回目までの均等返済額を差し引いた額
                    //なので…
                    amount2=amount2-getMonthlyPayment();
                    //ボーナス返済の残高は、もとの
                    //ボーナスの限度額（インスタンス変数のbonus）からｎ回目のボーナス返済
                    //までのボーナス返済額を差し引いた額
                    // n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                    if(i%6==0){
                        bonus2=bonus2-getBonusPayment();
                    }
                    //これから預け払い係数を計算する
                    if(i<121){
                        taxCounter++;
                        if(taxCounter==11){
                            int preserved=(amount2+bonus2)/100;
                            preserved=(preserved>400000)?400000:preserved;
                            this.tempPreservedTax=preserved;
                            this.preservedTax += this.tempPreservedTax;
                            this.tempPreservedTax = 0;
                            taxCounter=0;
                        }
                    }
                    if(this.times<120){
                        this.preservedTax = 0;
                        break;
                    } else if(i>120){
                        break;
                    }
                }
                payment.preservedTax = this.preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                cp.add(payment);
                cp.add(payment2);
                // Three entries: payment carries the total and preservedTax, and payment2 and
                // payment3 carry the first monthly and bonus figures of stages two and three.
                cp.add(payment3);
                return cp;
            }
            // Reached only when rate 0 equals rate 1 or rate 1 equals rate 2. If all three match,
            // the schedule is the single-rate one with a single entry.
            if(maps.get(0).get(1).equals(maps.get(1).get(n))&& maps.get(1).get(n).equals(maps.get(2).get(n2))){
                //ここでまず１回目２回目１回から１回目２回目は合計いくらになるのかを計算する
                payment.monthly=amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                for (int i=1;i<times;i++){
                    payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                    myAmount=myAmount-amount/times;
                }
                payment.total=payment.total+myAmount+(int)(myAmount*(maps.get(0).get(1)-1));
                //この式の後の足し算のところはintで計算されないように注意
                payment.bonus=this.bonus/bonusTimes+(int)(this.bonus*((maps.get(0).get(1)-1)*6));
                for (int i=1;i<bonusTimes;i++){
                    payment.total=payment.total+this.bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                    myBonus=myBonus-this.bonus/bonusTimes;
                }
                payment.total=payment.total+myBonus+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                int amount2=this.amount;
                int bonus2=this.bonus;
                int taxCounter=0;
                // Same preserved pass, still over the original amount and bonus.
                for(int i=1;i<times+1;i++) {
                    //均等返済の残高は、もとの限度額（インスタンス変数のamount）からi回目までの均等返済額を差し引いた額
                    //なので
                    amount2=amount2-getMonthlyPayment();
                    //ボーナス返済の残高は、もとの
                    //ボーナスの限度額（インスタンス変数のbonus）からｎ回目のボーナス返済までのボーナス返済額を差し引いた額
                    // n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                    if(i%6==0){
                        bonus2=bonus2-getBonusPayment();
                    }
                    //これから預け払い係数を計算する
                    if(i<121){
                        taxCounter++;
                        if(taxCounter==11){
                            int preserved=(amount2+bonus2)/100;
                            preserved=(preserved>400000)?400000:preserved;
                            this.tempPreservedTax=preserved;
                            this.preservedTax += this.tempPreservedTax;
                            this.tempPreservedTax = 0;
                            taxCounter=0;
                        }
                    }
                    if(this.times<120){
                        this.preservedTax = 0;
                        break;
                    } else if(i>120){
                        break;
                    }
                }
                payment.preservedTax = this.preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                cp.add(payment);
                return cp;
            }
            //１番目と２番目が同じで、３番目が異なる場合
            if(maps.get(0).get(1).equals(maps.get(1).get(n))){
                // The first two stages merge, so the only switch is at n2, and the new rate is
                // read from the third map under key n2.
                int lastMinMapNumber = n2;
                payment.monthly=amount/times+(int)(myAmount*((maps.get(0).get(1))-1));
                for (int i=1;i<lastMinMapNumber;i++){
                    payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                    myAmount=myAmount-amount/times;
                }
                payment.bonus=this.bonus/bonusTimes+(int)(this.bonus*((maps.get(0).get(1)-1)*6));
                for (int i=1;i<((lastMinMapNumber+5)/6);i++){
                    payment.total=payment.total+this.bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                    myBonus=myBonus-this.bonus/bonusTimes;
                }
                CalculatedPayment payment2=new CalculatedPayment();
                //金利が切り替わった後の毎月の返済額を計算する
                //残りの元金を切り替わり以降の返済回数（times-lastMinMapNumber+1回）で等分する。
                payment2.monthly=myAmount/(times-lastMinMapNumber+1)+(int)(myAmount*(maps.get(2).get(lastMinMapNumber)-1));
                int restAmount=myAmount;
                // As in the two-rate branch, this loop and the closing addition cover repayments
                // n2 to times with a fixed share of myAmount.
                for (int i=lastMinMapNumber;i<times;i++){
                    payment.total=payment.total+myAmount/(times-lastMinMapNumber+1)+(int)(restAmount*(maps.get(2).get(lastMinMapNumber)-1));
                    restAmount=restAmount-myAmount/(times-lastMinMapNumber+1);
                }
                payment.total=payment.total+restAmount+(int)(restAmount*(maps.get(2).get(lastMinMapNumber)-1));
                payment2.bonus=myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(myBonus*((maps.get(2).get(lastMinMapNumber)-1)*6));
                int restBonus=myBonus;
                // The first bonus at or after repayment n2 is (n2+5)/6, so for n2 81 bonuses 1 to
                // 13 use the first rate and 14 to bonusTimes use the third.
                for (int i=(lastMinMapNumber+5)/6;i<bonusTimes;i++){
                    payment.total=payment.total+myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(restBonus*((maps.get(2).get(lastMinMapNumber)-1)*6));
                    restBonus=restBonus-myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1);
                }
                payment.total=payment.total+restBonus+(int)(restBonus*((maps.get(2).get(lastMinMapNumber)-1)*6));
                int amount2=this.amount;
                int bonus2=this.bonus;
                int taxCounter=0;
                // Same preserved pass as the other branches.
                for (int i=1;i<times+1;i++){
                    //均等返済の残高は、もとの限度額（インスタンス変数のamount）からi回目までの均等返済額を差し引いた額
                    //なので…
                    amount2=amount2-getMonthlyPayment();
                    //ボーナス返済の残高は、もとの
                    //ボーナスの限度額（インスタンス変数のbonus）からｎ回目のボーナス返済までのボーナス返済額を差し引いた額
                    // n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                    if(i%6==0){
                        bonus2=bonus2-getBonusPayment();
                    }
                    //これから預け払い係数を計算する
                    if(i<121){
                        taxCounter++;
                        if(taxCounter==11){
                            int preserved=(amount2+bonus2)/100;
                            preserved=(preserved>400000)?400000:preserved;
                            this.tempPreservedTax=preserved;
                            this.preservedTax += this.tempPreservedTax;
                            this.tempPreservedTax = 0;
                            taxCounter=0;
                        }
                    }
                    if(this.times<120) {
                        this.preservedTax = 0;
                        break;
                    } else if(i>120){
                        break;
                    }

                }
                payment.preservedTax = this.preservedTax;
                System.out.println("preservedTax = " + preservedTax);

                cp.add(payment);
                // Two entries, because the middle map adds no stage.
                cp.add(payment2);
                return cp;
            }
            //２番目と３番目が同じ場合
            if(maps.get(1).get(n).equals(maps.get(2).get(n2))){
                // Rate 0 differs from rate 1 here and rates 1 and 2 match, so the switch is at n
                // with the second map's rate, and n2 does not affect the schedule.
                int lastMinMapNumber = n;
                payment.monthly=amount/times+(int)(myAmount*((maps.get(0).get(1))-1));
                for (int i=1;i<lastMinMapNumber;i++){
                    payment.total=payment.total+amount/times+(int)(myAmount*(maps.get(0).get(1)-1));
                    myAmount=myAmount-amount/times;
                }
                payment.bonus=this.bonus/bonusTimes+(int)(this.bonus*((maps.get(0).get(1)-1)*6));
                for (int i=1;i<((lastMinMapNumber+5)/6);i++){
                    payment.total=payment.total+this.bonus/bonusTimes+(int)(myBonus*((maps.get(0).get(1)-1)*6));
                    myBonus=myBonus-this.bonus/bonusTimes;
                }
                CalculatedPayment payment2=new CalculatedPayment();
                //金利が切り替わった後の毎月の返済額を計算する
                //残りの元金を切り替わり以降の返済回数（times-lastMinMapNumber+1回）で等分する。
                payment2.monthly=myAmount/(times-lastMinMapNumber+1)+(int)(myAmount*(maps.get(1).get(lastMinMapNumber)-1));
                int restAmount=myAmount;
                // Covers repayments n to times-1; the closing addition after it clears restAmount,
                // exactly as in the two-rate branch.
                for (int i=lastMinMapNumber;i<times;i++){
                    payment.total=payment.total+myAmount/(times-lastMinMapNumber+1)+(int)(restAmount*(maps.get(1).get(lastMinMapNumber)-1));
                    restAmount=restAmount-myAmount/(times-lastMinMapNumber+1);
                }
                payment.total=payment.total+restAmount+(int)(restAmount*(maps.get(1).get(lastMinMapNumber)-1));
                payment2.bonus=myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(myBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
                int restBonus=myBonus;
                for (int i=(lastMinMapNumber+5)/6;i<bonusTimes;i++){
                    payment.total=payment.total+myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1)+(int)(restBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
                    restBonus=restBonus-myBonus/(bonusTimes-(lastMinMapNumber+5)/6+1);
                }
                payment.total=payment.total+restBonus+(int)(restBonus*((maps.get(1).get(lastMinMapNumber)-1)*6));
                int amount2=this.amount;
                int bonus2=this.bonus;
                int taxCounter=0;
                // Same preserved pass, so preservedTax does not depend on which branch produced
                // the schedule.
                for (int i=1;i<times+1;i++){
                    //均等返済の残高は、もとの限度額
                    // （インスタンス変数のamount）からi回目までの均等返済額を差し引いた額
                    //なので…
                    amount2=amount2-getMonthlyPayment();
                    //ボーナス返済の残高は、もとの
                    //ボーナスの限度額（インスタンス変数のbonus）からｎ回目のボーナス返済までのボーナス返済額を差し引いた額
                    // n加算しながら、ｎが加算されるたびに6で割れるのか割り切れるのかを判定する。
                    if(i%6==0){
                        bonus2=bonus2-getBonusPayment();
                    }
                    //これから預け払い係数を計算する
                    if(i<121){
                        taxCounter++;
                        if(taxCounter==11){
                            int preserved=(amount2+bonus2)/100;
                            preserved=(preserved>400000)?400000:preserved;
                            this.tempPreservedTax=preserved;
                            this.preservedTax += this.tempPreservedTax;
                            this.tempPreservedTax = 0;
                            taxCounter=0;
                        }
                    }
                    if(this.times<120) {
                        this.preservedTax = 0;
                        break;
                    } else if(i>120){
                        break;
                    }
                }
                payment.preservedTax = this.preservedTax;
                System.out.println("preservedTax = " + preservedTax);

                cp.add(payment);
                // Two entries: the first with the total and preservedTax, the second with the
                // later stage's first monthly and bonus figures.
                cp.add(payment2);
                return cp;
            }
        }
        return cp;
    }

    //１回の返済に何円発生するのかを計算する
    public int getMonthlyPayment(){
        // amount/times is int division and drops the remainder. amount is the part repaid
        // monthly (the bonus part is apart), so with amount 2,400,000 and times 120 this gives
        // 20,000.
        return amount/times;
    }
    /**
     * Returns the flat bonus share bonus/bonusTimes, with the remainder dropped; with bonus
     * 600,000 and times 120 it is 30,000. It throws ArithmeticException when bonusTimes is 0.
     */
    public int getBonusPayment(){
        return bonus/bonusTimes;
    }
}
