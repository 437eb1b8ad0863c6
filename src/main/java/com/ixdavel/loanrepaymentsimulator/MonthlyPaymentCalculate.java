/*
 * Simulates repaying a loan under one, two or three interest rates, in two parts: a principal
 * repaid in level monthly instalments and a bonus principal repaid in level instalments every
 * sixth month. calculate reads the rate schedule in maps, where each rate is a growth factor of 1
 * plus the monthly rate. For each rate period it asks getMonthlyPayment and getBonusPayment for
 * the level payment on the balance still outstanding when that period starts. It then walks the
 * months twice: once to add up everything paid, with the last month settling whatever balance
 * remains, and once over the first 120 months to build preservedTax from 1% of the combined
 * balance at every 11th month. It returns one CalculatedPayment for each period whose rate differs
 * from the one before, and only the first of them carries the total and preservedTax.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one loan's inputs plus preservedTax, which calculate adds to. preservedTax is set to zero
 * only by the constructor and by the under-120-month checks, so a second calculate on the same
 * instance starts from the sum left by the first.
 */
public class MonthlyPaymentCalculate {

    int amount;
    int bonus;
    int times;
    /**
     * Rate schedule read by calculate. Element 0 must hold its factor under key 1, and elements 1
     * and 2 each map the month a new rate starts to that rate's factor. Factors are 1 plus the
     * monthly rate, since every interest step multiplies a balance by the factor minus 1.
     */
    List <Map<Integer, Double>> maps;
    /**
     * Number of half-yearly bonus payments over the term, found by integer division. A 35-month
     * term gives 5, and months past the last full half-year carry no bonus.
     */
    int bonusTimes;
    /**
     * Scratch holder for one 11-month amount. Each use sets it, adds it to preservedTax and resets
     * it to 0 within the same block.
     */
    int tempPreservedTax;
    /**
     * Running sum of the 1% amounts taken at every 11th month of the first 120 months; calculate
     * copies it into the first result.
     */
    int preservedTax;

    public MonthlyPaymentCalculate(int amount, int bonus, int times, List<Map<Integer, Double>> maps) {
        this.amount = amount;
        this.bonus = bonus;
        this.times = times;
        this.maps = maps;
        // Integer division, e.g. 35 / 6 = 5.
        this.bonusTimes = times/6;
        this.preservedTax = 0;
        this.tempPreservedTax = 0;
    }

    /**
     * Branches on the number of rate maps: exactly 1, exactly 2, or any other size, which reads
     * elements 0 to 2 and ignores any further ones. In the 2- and 3-map branches, consecutive
     * periods with exactly equal factors are merged, so the schedule is recomputed only where the
     * rate really changes.
     */
    public List <CalculatedPayment> calculate(){

        List <CalculatedPayment> list = new ArrayList <CalculatedPayment>();

        if(maps.size()==1) {
            CalculatedPayment calculatedPayment = new CalculatedPayment();
            // The first rate is looked up under key 1, so maps.get(0) must map month 1 to its
            // factor.
            calculatedPayment.monthly = getMonthlyPayment(amount, times, maps.get(0).get(1));
            // The half-yearly factor is six times the monthly rate plus 1, simple rather than
            // compounded, so a factor of 1.001 becomes 1.006.
            calculatedPayment.bonus = getBonusPayment(bonus, bonusTimes, (maps.get(0).get(1)-1)*6+1);
            int amount1 = amount;
            // Months 1 to times-1 pay the level amount. Each month reduces the balance by the
            // payment less that month's interest, which the cast truncates to whole units.
            for (int i = 1; i < times; i++) {
                amount1 = amount1 - (calculatedPayment.monthly - (int)(amount1 * (maps.get(0).get(1)-1)));
                calculatedPayment.total += calculatedPayment.monthly;
            }
            // The final month pays the remaining balance plus its interest instead of the level
            // amount, absorbing what flooring and truncation left over. With amount 10000, factor
            // 1.01 and times 2: the level payment is 5075, month 1 leaves 10000-(5075-100)=5025,
            // and the last month pays 5025+50=5075, for a total of 10150.
            calculatedPayment.total += amount1 + (int)(amount1 * (maps.get(0).get(1)-1));
            int bonus1 = bonus;
            // Same scheme for the bonus part: bonusTimes-1 level bonus payments, each charging six
            // months of interest on the bonus balance, then a final one settling the rest.
            for (int i = 1; i < bonusTimes; i++) {
                bonus1 = bonus1 - (calculatedPayment.bonus - (int) (bonus1 * (maps.get(0).get(1)-1) * 6));
                calculatedPayment.total += calculatedPayment.bonus;
            }
            calculatedPayment.total += bonus1 + (int) (bonus1 * ((maps.get(0).get(1)-1) * 6));
            list.add(calculatedPayment);

            // Every 11 months within the first 120, add 1% of the remaining balance (capped at 400000)
            int amount2 = amount;
            int bonus2 = bonus;
            int monthCount = 0;
            // Replays the schedule month by month up to times, so both balances are current at
            // each check; the bonus balance drops only every sixth month. Because the counter
            // resets at each hit, the checks fall at months 11, 22, ..., 110, at most ten of them.
            for (int i = 1; i < times + 1; i++) {
                amount2 = amount2 - (calculatedPayment.monthly - (int) (amount2 * (maps.get(0).get(1) - 1)));
                if (i % 6 == 0) {
                    bonus2 = bonus2 - (calculatedPayment.bonus - (int) (bonus2 * (maps.get(0).get(1)-1) * 6));
                }
                if (i <121) {
                    monthCount++;
                    if (monthCount == 11) {
                        // Integer division truncates the 1%: a combined balance of 2345678 gives
                        // 23456.
                        int temp = (amount2 + bonus2) / 100;
                        if (temp > 400000) {
                            temp = 400000;
                        }
                        tempPreservedTax = temp;
                        preservedTax += tempPreservedTax;
                        tempPreservedTax = 0;
                        monthCount = 0;
                    }
                }
                // A term shorter than 120 months zeroes the sum on the very first iteration and
                // leaves the loop, so nothing is accumulated.
                if (times < 120) {
                    preservedTax = 0;
                    break;
                }
                // Month 121 is the first one past the window, and nothing after it can add to the
                // sum.
                if(i>120){
                    break;
                }
            }
            calculatedPayment.preservedTax = preservedTax;
            // Writes the result to standard output as a side effect.
            System.out.println("preservedTax = " + preservedTax);
        }else if(maps.size()==2){
            CalculatedPayment calculatedPayment = new CalculatedPayment();
            int amount1 = amount;
            int bonus1 = bonus;
            // Payments for the first rate over the whole term. They are computed before the
            // equal-rate test because the rate-change branch needs them for the months before
            // key2.
            int monthlyPayment = getMonthlyPayment(amount1, times, maps.get(0).get(1));
            int bonusPayment = getBonusPayment(bonus, bonusTimes, (maps.get(0).get(1)-1)*6+1);
            // key2 ends as the key of the last entry iterated in maps.get(1). When that map holds
            // a single entry, this is the month the second rate starts.
            int key2 = 0;
            for(Map.Entry<Integer, Double> entry : maps.get(1).entrySet()){
                key2 = entry.getKey();
            }
            // Double.equals compares the factors exactly. Equal factors mean no real change, so
            // the loan is handled as one rate, exactly as with a single map.
            if(maps.get(0).get(1).equals(maps.get(1).get(key2))){
                calculatedPayment.monthly = getMonthlyPayment(amount, times, maps.get(0).get(1));
                calculatedPayment.bonus = getBonusPayment(bonus, bonusTimes, (maps.get(0).get(1)-1)*6+1);
                amount1 = amount;
                for (int i = 1; i < times; i++) {
                    amount1 = amount1 - (calculatedPayment.monthly - (int)(amount1 * (maps.get(0).get(1)-1)));
                    calculatedPayment.total += calculatedPayment.monthly;
                }
                calculatedPayment.total += amount1 + (int)(amount1 * (maps.get(0).get(1)-1));
                bonus1 = bonus;
                // times/6 equals bonusTimes, so this matches the one-rate bonus loop.
                for (int i = 1; i < times/6; i++) {
                    bonus1 = bonus1 - (calculatedPayment.bonus - (int) (bonus1 * (maps.get(0).get(1)-1) * 6));
                    calculatedPayment.total += calculatedPayment.bonus;
                }
                calculatedPayment.total += bonus1 + (int) (bonus1 * ((maps.get(0).get(1)-1) * 6));
                list.add(calculatedPayment);

                int amount2 = amount;
                int bonus2 = bonus;
                int monthCount = 0;
                for (int i = 1; i < times + 1; i++) {
                    amount2 = amount2 - (calculatedPayment.monthly - (int) (amount2 * (maps.get(0).get(1) - 1)));
                    if (i % 6 == 0) {
                        bonus2 = bonus2 - (calculatedPayment.bonus - (int) (bonus2 * (maps.get(0).get(1) - 1) * 6));
                    }
                    if (i < 121) {
                        monthCount++;
                        if (monthCount == 11) {
                            int temp = (amount2 + bonus2) / 100;
                            if (temp > 400000) {
                                temp = 400000;
                            }
                            tempPreservedTax = temp;
                            preservedTax += tempPreservedTax;
                            tempPreservedTax = 0;
                            monthCount = 0;
                        }
                    }
                    if (times < 120) {
                        preservedTax = 0;
                        break;
                    }
                    if (i > 120) {
                        break;
                    }
                }
                calculatedPayment.preservedTax = preservedTax;
                System.out.println("preservedTax = " + preservedTax);

            }else {
                // The rate changes at month key2. Months 1 to key2-1 run on the first rate's level
                // payments, and the balance left at that point is re-amortised at the second rate.
                int amount2 = amount;
                int bonus2 = bonus;
                for (int i = 1; i < key2; i++) {
                    amount2 = amount2 - (monthlyPayment - (int) (amount2 * (maps.get(0).get(1) - 1)));
                    calculatedPayment.total += monthlyPayment;
                }
                // The bonuses of months 6, 12, .. before key2, (key2 - 1) / 6 of them, are paid at
                // the old bonus rate. For example, a change at month 13 leaves two half-years
                // (months 6 and 12) before the switch, and one at month 12 leaves one (month 6).
                for (int i = 1; i <= (key2 - 1) / 6; i++) {
                    bonus2 = bonus2 - (bonusPayment - (int) (bonus2 * (maps.get(0).get(1) - 1) * 6));
                    calculatedPayment.total += bonusPayment;
                }
                // Level payment for the remaining balance over the months left, counting month
                // key2 itself. With times 35 and key2 13, that is 35-12=23 months.
                int monthlyPayment2 = getMonthlyPayment(amount2, times-(key2-1), maps.get(1).get(key2));
                // The bonus is re-amortised over the bonuses not yet paid. With 35 months (5
                // bonuses) and key2 13, two were paid before the change, leaving 3.
                int bonusPayment2 = getBonusPayment(bonus2, bonusTimes-((key2-1)/6), (maps.get(1).get(key2)-1)*6+1);
                // Months key2 to times-1 pay the new level amount, and the last month again
                // settles the balance plus interest.
                for (int i = key2; i < times; i++) {
                    amount2 = amount2 - (monthlyPayment2 - (int) (amount2 * (maps.get(1).get(key2) - 1)));
                    calculatedPayment.total += monthlyPayment2;
                }
                calculatedPayment.total += amount2 + (int)(amount2 * (maps.get(1).get(key2)-1));
                // The bonus index carries on after the bonuses already paid. With key2 13 and
                // times 35 it runs 3 and 4, and the final settlement below makes the third of 3
                // new-rate bonuses.
                for (int i = (key2 - 1) / 6 + 1; i < times / 6; i++) {
                    bonus2 = bonus2 - (bonusPayment2 - (int) (bonus2 * (maps.get(1).get(key2)-1) * 6));
                    calculatedPayment.total += bonusPayment2;
                }
                calculatedPayment.total += bonus2 + (int) (bonus2 * ((maps.get(1).get(key2)-1) * 6));

                // Replays the same two-rate schedule for preservedTax, starting with a first phase
                // up to month key2-1 at the first rate's payments.
                int amount3 = amount;
                int bonus3 = bonus;
                // monthCount3 carries into the second phase, so the 11-month rhythm continues
                // across the rate change instead of restarting at key2.
                int monthCount3 = 0;
                for (int i = 1; i < key2; i++) {
                    amount3 = amount3 - (monthlyPayment - (int) (amount3 * (maps.get(0).get(1) - 1)));
                    if (i % 6 == 0) {
                        bonus3 = bonus3 - (bonusPayment - (int) (bonus3 * (maps.get(0).get(1)-1) * 6));
                    }
                    if (i < 121) {
                        monthCount3++;
                        if (monthCount3 == 11) {
                            int temp = (amount3 +bonus3) / 100;
                            if (temp > 400000) {
                                temp = 400000;
                            }
                            tempPreservedTax = temp;
                            preservedTax += tempPreservedTax;
                            tempPreservedTax = 0;
                            monthCount3 = 0;
                        }
                    }
                    if(i>120){
                        break;
                    }
                }
                // Debug output of the first-phase balances and the term.
                System.out.println("amount = " + amount3);
                System.out.println("bonus4 = " + bonus3);
                System.out.println("this.times = " + times);
                // The second phase can add to the sum only if the change falls within the first
                // 120 months; otherwise the first phase already covered the whole window.
                if(key2 < 121) {
                    for (int i = key2; i < times + 1; i++) {
                        amount3 = amount3 - (monthlyPayment2 - (int) (amount3 * (maps.get(1).get(key2) - 1)));
                        if (i % 6 == 0) {
                            bonus3 = bonus3 - (bonusPayment2 - (int) (bonus3 * (maps.get(1).get(key2) - 1) * 6));
                        }
                        if (i < 121) {
                            monthCount3++;
                            if (monthCount3 == 11) {
                                int temp = (amount3 + bonus3) / 100;
                                if (temp > 400000) {
                                    temp = 400000;
                                }
                                tempPreservedTax = temp;
                                preservedTax += tempPreservedTax;
                                tempPreservedTax = 0;
                                monthCount3 = 0;
                            }
                        }
                        // With a term under 120 months, the sum is zeroed, including anything the
                        // first phase added, and the loop is left.
                        if (times < 120) {
                            preservedTax = 0;
                            break;
                        }
                        if (i > 120) {
                            break;
                        }
                    }
                }
                // The first result carries the first rate's payments together with the total and
                // preservedTax for the whole loan.
                calculatedPayment.preservedTax = preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                calculatedPayment.monthly = monthlyPayment;
                calculatedPayment.bonus = bonusPayment;
                list.add(calculatedPayment);

                // The second result sets only the second rate's monthly and bonus payments.
                CalculatedPayment calculatedPayment2 = new CalculatedPayment();
                calculatedPayment2.monthly = monthlyPayment2;
                calculatedPayment2.bonus = bonusPayment2;
                list.add(calculatedPayment2);
            }
        }else {
            // Any size other than 1 or 2 reads three maps, so at least three are needed. key2 and
            // key3 become the starting months of the second and third rates.
            CalculatedPayment calculatedPayment = new CalculatedPayment();
            int amount1 = amount;
            int bonus1 = bonus;
            int monthlyPayment = getMonthlyPayment(amount1, times, maps.get(0).get(1));
            int bonusPayment = getBonusPayment(bonus, bonusTimes, (maps.get(0).get(1)-1)*6+1);
            int key2 = 0;
            for(Map.Entry<Integer, Double> entry : maps.get(1).entrySet()){
               key2 = entry.getKey();
            }
            int key3 = 0;
            for(Map.Entry<Integer, Double> entry : maps.get(2).entrySet()){
                key3 = entry.getKey();
            }
            // Both consecutive pairs differ, so there are three periods: the first rate until
            // key2-1, the second from key2 to key3-1 and the third from key3 on. The first and
            // third factors may still be equal.
            if(!maps.get(0).get(1).equals(maps.get(1).get(key2)) && !maps.get(1).get(key2).equals(maps.get(2).get(key3))){

                int amount2 = amount;
                int bonus2 = bonus;
                // Phase one uses the first-rate level payments through month key2-1.
                for (int i = 1; i < key2; i++) {
                    amount2 = amount2 - (monthlyPayment - (int) (amount2 * (maps.get(0).get(1) - 1)));
                    calculatedPayment.total += monthlyPayment;
                }
                // Bonuses paid before key2 at the first rate, (key2-1)/6 of them.
                for (int i = 1; i <= (key2-1)/6; i++) {
                    bonus2 = bonus2 - (bonusPayment - (int) (bonus2 * (maps.get(0).get(1)-1) * 6));
                    calculatedPayment.total += bonusPayment;
                }
                int monthlyPayment2 = getMonthlyPayment(amount2, times-(key2-1), maps.get(1).get(key2));
                int bonusPayment2 = getBonusPayment(bonus2, bonusTimes-((key2-1)/6), (maps.get(1).get(key2)-1)*6+1);
                // Phase two stops before key3 and does not settle the balance, because the third
                // rate takes over from there.
                for (int i = key2; i < key3; i++) {
                    amount2 = amount2 - (monthlyPayment2 - (int) (amount2 * (maps.get(1).get(key2) - 1)));
                    calculatedPayment.total += monthlyPayment2;
                }
                // Bonuses falling between the two changes, (key3-1)/6 minus (key2-1)/6 of them.
                // With key2 13 and key3 25 that is 4-2=2, the ones at months 18 and 24.
                for (int i = (key2-1)/6; i < (key3-1)/6; i++) {
                    bonus2 = bonus2 - (bonusPayment2 - (int) (bonus2 * (maps.get(1).get(key2)-1) * 6));
                    calculatedPayment.total += bonusPayment2;
                }

                // The third payments re-amortise the balances left after the second period over
                // the months and bonuses remaining from key3 on.
                int monthlyPayment3 = getMonthlyPayment(amount2, times-(key3-1), maps.get(2).get(key3));
                int bonusPayment3 = getBonusPayment(bonus2, bonusTimes-((key3-1)/6), (maps.get(2).get(key3)-1)*6+1);
                for (int i = key3; i < times; i++) {
                    amount2 = amount2 - (monthlyPayment3 - (int) (amount2 * (maps.get(2).get(key3) - 1)));
                    calculatedPayment.total += monthlyPayment3;
                }
                calculatedPayment.total += amount2 + (int)(amount2 * (maps.get(2).get(key3)-1));
                // Third-rate bonuses run from the one after (key3-1)/6 up to times/6-1, and the
                // last one is settled below.
                for (int i = (key3-1)/6 + 1; i < times/6; i++) {
                    bonus2 = bonus2 - (bonusPayment3 - (int) (bonus2 * (maps.get(2).get(key3)-1) * 6));
                    calculatedPayment.total += bonusPayment3;
                }
                calculatedPayment.total += bonus2 + (int) (bonus2 * ((maps.get(2).get(key3)-1) * 6));

                int amount3 = amount;
                int bonus3 = bonus;
                int monthCount3 = 0;
                // The preservedTax replay runs in three phases that share monthCount3, each using
                // the payments of its own period.
                for (int i = 1; i < key2; i++) {
                    amount3 = amount3 - (monthlyPayment - (int) (amount3 * (maps.get(0).get(1) - 1)));
                    if (i % 6 == 0) {
                        bonus3 = bonus3 - (bonusPayment - (int) (bonus3 * (maps.get(0).get(1)-1) * 6));
                    }
                    if (i < 121) {
                        monthCount3++;
                        if (monthCount3 == 11) {
                            int temp = (amount3 +bonus3) / 100;
                            if (temp > 400000) {
                                temp = 400000;
                            }
                            tempPreservedTax = temp;
                            preservedTax += tempPreservedTax;
                            tempPreservedTax = 0;
                            monthCount3 = 0;
                        }
                    }
                    if(i>120){
                        break;
                    }
                }
                // Each later phase runs only if its rate starts within the first 120 months.
                if(key2 < 121) {
                    for (int i = key2; i < key3; i++) {
                        amount3 = amount3 - (monthlyPayment2 - (int) (amount3 * (maps.get(1).get(key2) - 1)));
                        if (i % 6 == 0) {
                            bonus3 = bonus3 - (bonusPayment2 - (int) (bonus3 * (maps.get(1).get(key2) - 1) * 6));
                        }
                        if (i < 121) {
                            monthCount3++;
                            if (monthCount3 == 11) {
                                int temp = (amount3 + bonus3) / 100;
                                if (temp > 400000) {
                                    temp = 400000;
                                }
                                tempPreservedTax = temp;
                                preservedTax += tempPreservedTax;
                                tempPreservedTax = 0;
                                monthCount3 = 0;
                            }
                        }
                        if (i > 120) {
                            break;
                        }
                    }
                }
                if(key3<121){
                    for (int i = key3; i < times + 1; i++) {
                        amount3 = amount3 - (monthlyPayment3 - (int) (amount3 * (maps.get(2).get(key3) - 1)));
                        if (i % 6 == 0) {
                            bonus3 = bonus3 - (bonusPayment3 - (int) (bonus3 * (maps.get(2).get(key3)-1) * 6));
                        }
                        if (i < 121) {
                            monthCount3++;
                            if (monthCount3 == 11) {
                                int temp = (amount3 + bonus3) / 100;
                                if (temp > 400000) {
                                    temp = 400000;
                                }
                                tempPreservedTax = temp;
                                preservedTax += tempPreservedTax;
                                tempPreservedTax = 0;
                                monthCount3 = 0;
                            }
                        }
                        if(i>120){
                            break;
                        }
                    }
                }

                // Here the under-120-month reset comes after all three phases, without breaking
                // out of any loop.
                if (times < 120) {
                    preservedTax = 0;
                }
                calculatedPayment.preservedTax = preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                // One result per period: the first carries the total and preservedTax, the others
                // only their level payments.
                calculatedPayment.monthly = monthlyPayment;
                calculatedPayment.bonus = bonusPayment;
                list.add(calculatedPayment);

                CalculatedPayment calculatedPayment2 = new CalculatedPayment();
                calculatedPayment2.monthly = monthlyPayment2;
                calculatedPayment2.bonus = bonusPayment2;
                list.add(calculatedPayment2);

                CalculatedPayment calculatedPayment3 = new CalculatedPayment();
                calculatedPayment3.monthly = monthlyPayment3;
                calculatedPayment3.bonus = bonusPayment3;
                list.add(calculatedPayment3);


            }else if(maps.get(0).get(1).equals(maps.get(1).get(key2)) && maps.get(1).get(key2).equals(maps.get(2).get(key3))){
                // All three factors are equal, so the loan is computed exactly as with one rate.
                calculatedPayment.monthly = getMonthlyPayment(amount, times, maps.get(0).get(1));
                calculatedPayment.bonus = getBonusPayment(bonus, bonusTimes, (maps.get(0).get(1)-1)*6+1);
                for (int i = 1; i < times; i++) {
                    amount1 = amount1 - (calculatedPayment.monthly - (int)(amount1 * (maps.get(0).get(1)-1)));
                    calculatedPayment.total += calculatedPayment.monthly;
                }
                calculatedPayment.total += amount1 + (int)(amount1 * (maps.get(0).get(1)-1));
                for (int i = 1; i < times/6; i++) {
                    bonus1 = bonus1 - (calculatedPayment.bonus - (int) (bonus1 * (maps.get(0).get(1)-1) * 6));
                    calculatedPayment.total += calculatedPayment.bonus;
                }
                calculatedPayment.total += bonus1 + (int) (bonus1 * ((maps.get(0).get(1)-1) * 6));

                int amount2 = amount;
                int bonus2 = bonus;
                int monthCount2 = 0;
                for (int i = 1; i < times + 1; i++) {
                    amount2 = amount2 - (calculatedPayment.monthly - (int) (amount2 * (maps.get(0).get(1) - 1)));
                    if (i % 6 == 0) {
                        bonus2 = bonus2 - (calculatedPayment.bonus - (int) (bonus2 * (maps.get(0).get(1) - 1) * 6));
                    }
                    if (i < 121) {
                        monthCount2++;
                        if (monthCount2 == 11) {
                            int temp = (amount2 + bonus2) / 100;
                            if (temp > 400000) {
                                temp = 400000;
                            }
                            tempPreservedTax = temp;
                            preservedTax += tempPreservedTax;
                            tempPreservedTax = 0;
                            monthCount2 = 0;
                        }
                    }
                    if (times < 120) {
                        preservedTax = 0;
                        break;
                    }
                    if(i>120){
                        break;
                    }
                }
                calculatedPayment.preservedTax = preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                list.add(calculatedPayment);

            }else if(maps.get(0).get(1).equals(maps.get(1).get(key2))){

                // The first and second factors are equal, so the only real change is at key3. The
                // first rate runs through month key3-1, and the third rate's payments cover the
                // rest.
                int amount2 = amount;
                int bonus2 = bonus;
                for (int i = 1; i < key3; i++) {
                    amount2 = amount2 - (monthlyPayment - (int) (amount2 * (maps.get(0).get(1) - 1)));
                    calculatedPayment.total += monthlyPayment;
                }
                for (int i = 1; i <= (key3-1)/6; i++) {
                    bonus2 = bonus2 - (bonusPayment - (int) (bonus2 * (maps.get(0).get(1)-1) * 6));
                    calculatedPayment.total += bonusPayment;
                }
                // Re-amortises what is left at month key3 at the third rate; key2 plays no part in
                // the amounts.
                int monthlyPayment2 = getMonthlyPayment(amount2, times-(key3-1), maps.get(2).get(key3));
                int bonusPayment2 = getBonusPayment(bonus2, bonusTimes-((key3-1)/6), (maps.get(2).get(key3)-1)*6+1);
                for (int i = key3; i < times; i++) {
                    amount2 = amount2 - (monthlyPayment2 - (int) (amount2 * (maps.get(2).get(key3) - 1)));
                    calculatedPayment.total += monthlyPayment2;
                }
                calculatedPayment.total += amount2 + (int)(amount2 * (maps.get(2).get(key3)-1));
                for (int i = (key3-1)/6 + 1; i < times/6; i++) {
                    bonus2 = bonus2 - (bonusPayment2 - (int) (bonus2 * (maps.get(2).get(key3)-1) * 6));
                    calculatedPayment.total += bonusPayment2;
                }
                calculatedPayment.total += bonus2 + (int) (bonus2 * ((maps.get(2).get(key3)-1) * 6));

                int amount3 = amount;
                int bonus3 = bonus;
                int monthCount3 = 0;
                for (int i = 1; i < key3; i++) {
                    amount3 = amount3 - (monthlyPayment - (int) (amount3 * (maps.get(0).get(1) - 1)));
                    if (i % 6 == 0) {
                        bonus3 = bonus3 - (bonusPayment - (int) (bonus3 * (maps.get(0).get(1)-1) * 6));
                    }
                    if (i < 121) {
                        monthCount3++;
                        if (monthCount3 == 11) {
                            int temp = (amount3 +bonus3) / 100;
                            if (temp > 400000) {
                                temp = 400000;
                            }
                            tempPreservedTax = temp;
                            preservedTax += tempPreservedTax;
                            tempPreservedTax = 0;
                            monthCount3 = 0;
                        }
                    }
                    if(i>120) {
                        break;
                    }
                }
                // Second phase of the replay, using the third rate's payments from month key3.
                if(key2<120){
                    for (int i = key3; i < times + 1; i++) {
                        amount3 = amount3 - (monthlyPayment2 - (int) (amount3 * (maps.get(2).get(key3) - 1)));
                        if (i % 6 == 0) {
                            bonus3 = bonus3 - (bonusPayment2 - (int) (bonus3 * (maps.get(2).get(key3) - 1) * 6));
                        }
                        if (i < 121) {
                            monthCount3++;
                            if (monthCount3 == 11) {
                                int temp = (amount3 + bonus3) / 100;
                                if (temp > 400000) {
                                    temp = 400000;
                                }
                                tempPreservedTax = temp;
                                preservedTax += tempPreservedTax;
                                monthCount3 = 0;
                                tempPreservedTax = 0;
                            }
                        }
                        if (times < 120) {
                            preservedTax = 0;
                            break;
                        }
                        if(i>120){
                            break;
                        }
                    }
                }
                calculatedPayment.preservedTax = preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                calculatedPayment.monthly = monthlyPayment;
                calculatedPayment.bonus = bonusPayment;
                list.add(calculatedPayment);

                CalculatedPayment calculatedPayment2 = new CalculatedPayment();
                calculatedPayment2.monthly = monthlyPayment2;
                calculatedPayment2.bonus = bonusPayment2;
                list.add(calculatedPayment2);



            }else if(maps.get(1).get(key2).equals(maps.get(2).get(key3))){
                // The second and third factors are equal, so the only change is at key2, handled
                // like the two-map rate change; key3 plays no part in the amounts.
                int amount2 = amount;
                int bonus2 = bonus;
                for (int i = 1; i < key2; i++) {
                    amount2 = amount2 - (monthlyPayment - (int) (amount2 * (maps.get(0).get(1) - 1)));
                    calculatedPayment.total += monthlyPayment;
                }
                for (int i = 1; i <= (key2-1)/6; i++) {
                    bonus2 = bonus2 - (bonusPayment - (int) (bonus2 * (maps.get(0).get(1)-1) * 6));
                    calculatedPayment.total += bonusPayment;
                }
                int monthlyPayment2 = getMonthlyPayment(amount2, times-(key2-1), maps.get(1).get(key2));
                int bonusPayment2 = getBonusPayment(bonus2, bonusTimes-((key2-1)/6), (maps.get(1).get(key2)-1)*6+1);
                for (int i = key2; i < times; i++) {
                    amount2 = amount2 - (monthlyPayment2 - (int) (amount2 * (maps.get(1).get(key2) - 1)));
                    calculatedPayment.total += monthlyPayment2;
                }
                calculatedPayment.total += amount2 + (int)(amount2 * (maps.get(1).get(key2)-1));
                for (int i = (key2-1)/6 + 1; i < times/6; i++) {
                    bonus2 = bonus2 - (bonusPayment2 - (int) (bonus2 * (maps.get(1).get(key2)-1) * 6));
                    calculatedPayment.total += bonusPayment2;
                }
                calculatedPayment.total += bonus2 + (int) (bonus2 * ((maps.get(1).get(key2)-1) * 6));

                int amount3 = amount;
                int bonus3 = bonus;
                int monthCount3 = 0;
                // First phase of the replay at the first rate, up to month key2-1.
                for (int i = 1; i < key2; i++) {
                    amount3 = amount3 - (monthlyPayment - (int) (amount3 * (maps.get(0).get(1) - 1)));
                    if (i % 6 == 0) {
                        bonus3 = bonus3 - (bonusPayment - (int) (bonus3 * (maps.get(0).get(1)-1) * 6));
                    }
                    if (i < 121) {
                        monthCount3++;
                        if (monthCount3 == 11) {
                            int temp = (amount3 +bonus3) / 100;
                            if (temp > 400000) {
                                temp = 400000;
                            }
                            tempPreservedTax = temp;
                            preservedTax += tempPreservedTax;
                            tempPreservedTax = 0;
                            monthCount3 = 0;
                        }
                    }
                    if(i>120) {
                        break;
                    }
                }
                if(key2<120) {
                    for (int i = key2; i < times + 1; i++) {
                        amount3 = amount3 - (monthlyPayment2 - (int) (amount3 * (maps.get(1).get(key2) - 1)));
                        if (i % 6 == 0) {
                            bonus3 = bonus3 - (bonusPayment2 - (int) (bonus3 * (maps.get(1).get(key2) - 1) * 6));
                        }
                        if (i < 121) {
                            monthCount3++;
                            if (monthCount3 == 11) {
                                int temp = (amount3 + bonus3) / 100;
                                if (temp > 400000) {
                                    temp = 400000;
                                }
                                tempPreservedTax = temp;
                                preservedTax += tempPreservedTax;
                                monthCount3 = 0;
                                tempPreservedTax = 0;
                            }
                        }
                        if (times < 120) {
                            preservedTax = 0;
                            break;
                        }
                        if (i > 120) {
                            break;
                        }
                    }
                }
                calculatedPayment.preservedTax = preservedTax;
                System.out.println("preservedTax = " + preservedTax);
                calculatedPayment.monthly = monthlyPayment;
                calculatedPayment.bonus = bonusPayment;
                list.add(calculatedPayment);

                CalculatedPayment calculatedPayment2 = new CalculatedPayment();
                calculatedPayment2.monthly = monthlyPayment2;
                calculatedPayment2.bonus = bonusPayment2;
                list.add(calculatedPayment2);

            }else{
                return null;
            }
        }



        // Holds one, two or three results, one for each period the branches kept.
        return list;
    }

    // Level payment for an annuity with growthFactor over the given number of periods
    private int getMonthlyPayment(int amount, int times, double growthFactor){
        // Annuity payment with factor g = 1 + monthly rate, floored to whole units. Writing 1-g
        // and 1-g^n keeps the numerator and the denominator both negative for g above 1. With
        // amount 10000, g 1.01 and times 2: 1.0201*10000*(-0.01) = -102.01, divided by -0.0201,
        // gives 5075.12, floored to 5075.
        return (int)Math.floor((Math.pow(growthFactor,times) * amount * (1 - growthFactor))/(1 - Math.pow(growthFactor,times)));
    }

    private int getBonusPayment(int amount, int bonusTimes, double growthFactor){
        // Same formula over bonusTimes periods; callers pass the half-yearly factor. With bonus
        // 60000, factor 1.006 and 2 periods: 1.012036*60000*(-0.006) = -364.333, divided by
        // -0.012036, gives about 30270.27, floored to 30270.
        return (int)Math.floor(Math.pow(growthFactor,bonusTimes) * amount * (1 - growthFactor)/(1 - Math.pow(growthFactor,bonusTimes)));
    }
}
