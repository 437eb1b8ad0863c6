/*
 * Builds a month-by-month repayment schedule for an equal-payment loan split into two parts: an
 * ordinary part, repaid monthly, and a bonus part, repaid twice a year in bonusMonth and
 * bonusMonth2. The constructor first splits the three prepayments between the parts. It then
 * derives the first monthly and bonus payments from the first rate and calls getEachStatus once.
 * That walk advances the given Calendar one month per payment and calls renewList whenever
 * changeRate has an entry keyed by the current payment number. It also writes the schedule rows
 * and the preserved-tax total. renewList updates the shared state read by the replay methods
 * getMonthlyInterest, getMonthlyPrincipal, getBonusInterest and getBonusPrincipal, so those
 * answers depend on how far that state has moved; after construction they see the newest change.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PIEvenClass2 {
    /**
     * Whole loan, both parts together; the ordinary part is amount − bonus throughout.
     */
    int amount;
    /**
     * Number of monthly payments; rate-change keys and remaining-term formulas count payments from
     * 1 to times.
     */
    int times;
    /**
     * Share of amount repaid by the twice-yearly payments; 0 sets noBonus, so getEachStatus writes
     * no bonus payment rows.
     */
    int bonus;
    /**
     * Months of simple interest charged with the first bonus payment, before the alternating bonus
     * gaps begin.
     */
    int firstBonusMonths;
    /**
     * Annual rate as a fraction, divided by 12 for one month; renewList replaces it with each new
     * rate.
     */
    double rate;
    /**
     * Current ordinary instalment; starts from the first rate and is replaced by renewList and
     * calculatePaymenttLeft.
     */
    int monthlyPayment;
    int bonusPayment;
    /**
     * Start date; getEachStatus moves this same object forward one month per payment, so after
     * construction it holds the month of the last payment.
     */
    Calendar calendar;

    /**
     * Bonus shares of the three prepayments: what the ordinary share leaves over, never below 0.
     */
    private int bonusNumber;
    private int bonusNumber2;
    private int bonusNumber3;
    /**
     * Ordinary shares of number, number3 and number4, in proportion (amount − bonus) / amount and
     * truncated.
     */
    private int ordinaryNumber;
    private int ordinaryNumber2;
    private int ordinaryNumber3;
    private int number;
    private int number3;
    private int number4;

    /**
     * Payment numbers after which the prepayments number, number3 and number4 are made; every
     * check tests times2 first, so one month applies at most one of them.
     */
    private int times2;
    private int times3;
    private int times4;
    private boolean noBonus;

    /**
     * Sum of the one-percent amounts that getEachStatus books every eleventh payment.
     */
    private int preservedTax;
    private int tempPreservedTax;

    /**
     * Payments at the first rate; they keep these values whatever renewList does later.
     */
    private int firstMonthlyPayment;
    private int firstBonusPayment;
    /**
     * Calendar months (1–12) of the two bonus payments; the gap formulas bonusMonth2 − bonusMonth
     * and 12 − bonusMonth2 + bonusMonth give positive month counts only when bonusMonth <
     * bonusMonth2.
     */
    private int bonusMonth;
    private int bonusMonth2;

    /**
     * Set by renewList only for a change after payment 1, so these stay 0 when the rate never
     * changes later.
     */
    private int secondMonthlyPayment;
    private int secondBonusPayment;
    /**
     * Values of the change before the newest one; they stay 0 until renewList has run twice,
     * because the first call finds changeList null.
     */
    private int oldBonus;
    private int oldMonthly;
    private double oldRate;

    /**
     * Marks that getEachStatus has written its two closing ordinary rows, so each is written once.
     */
    boolean flag = false;
    boolean flag2 = false;

    /**
     * Rate changes, each map from payment number to annual rate; the first map's key 1 gives the
     * starting rate that every first-rate formula reads, and a missing key 1 makes that unboxing
     * throw NullPointerException.
     */
    List<Map<Integer, Double>> changeRate;

    /**
     * Newest rate change applied by renewList; null until getEachStatus reaches the first keyed
     * payment.
     */
    private ChangeList2 changeList;

    /**
     * Rows built once by getEachStatus and read by the totals and getEachStatusList.
     */
    List<List<Integer>> eachStatus;

    /**
     * Start month 1–11, with December stored as 0; payment k falls in month calendar2 + k, counted
     * on past 12.
     */
    int calendar2 = 0;
    /**
     * Month of the latest bonus row, starting at calendar2; calculate3 reads it to choose which
     * bonus gap comes next.
     */
    int calendar3 = 0;

    /**
     * Order matters here: the prepayment split, calendar2 and changeRate must be set before the
     * payment formulas, and eachStatus is built last because getEachStatus reads every other field
     * and calls renewList.
     */
    public PIEvenClass2(int amount, int times, int bonus, int firstBonusMonths, double rate, Calendar calendar,
                        List<Map<Integer, Double>> changeRate, int bonusMonth, int bonusMonth2, int times2, int number,
                        int times3, int number3, int times4, int number4) {

        this.times2 = times2;
        this.times3 = times3;
        this.times4 = times4;

        this.number = number;
        this.number3 = number3;
        this.number4 = number4;

        // The cast makes the product a double, so it neither overflows int nor divides as
        // integers. Example: amount 3,000,000, bonus 1,000,000, number 300,000 gives 200,000 here
        // and 100,000 as bonusNumber.
        ordinaryNumber = (int) ((double) this.number * (amount - bonus) / amount);
        ordinaryNumber2 = (int) ((double) this.number3 * (amount - bonus) / amount);
        ordinaryNumber3 = (int) ((double) this.number4 * (amount - bonus) / amount);

        // Truncation makes the ordinary share at most number, so the bonus share is the rest; the
        // clamp keeps it from going negative.
        bonusNumber = this.number - ordinaryNumber < 0 ? 0 : this.number - ordinaryNumber;
        bonusNumber2 = this.number3 - ordinaryNumber2 < 0 ? 0 : this.number3 - ordinaryNumber2;
        bonusNumber3 = this.number4 - ordinaryNumber3 < 0 ? 0 : this.number4 - ordinaryNumber3;
        this.amount = amount;
        this.times = times;
        this.bonus = bonus;
        this.firstBonusMonths = firstBonusMonths;
        this.rate = rate;
        this.calendar = calendar;
        // Calendar.MONTH counts from 0, so adding 1 gives 1–12; December becomes 0 so that later
        // modulo-12 comparisons match it.
        calendar2 = this.calendar.get(Calendar.MONTH) + 1;
        if (calendar2 == 12) {
            calendar2 = 0;
        }
        calendar3 = calendar2;

        firstMonthlyPayment = 0;
        secondMonthlyPayment = 0;
        firstBonusPayment = 0;
        secondBonusPayment = 0;

        this.bonusMonth = bonusMonth;
        this.bonusMonth2 = bonusMonth2;

        // With no changes given, one entry {1: rate} stands in, so renewList still runs at payment
        // 1 and every changeRate.get(0).get(1) read finds the rate.
        if (changeRate == null || changeRate.isEmpty()) {
            Map<Integer, Double> temp = new LinkedHashMap<>();
            temp.put(1, rate);
            List<Map<Integer, Double>> tempList = new ArrayList<>();
            tempList.add(temp);
            this.changeRate = tempList;
        } else {
            this.changeRate = changeRate;
        }

        // Annuity formula: P(1 + r)^n(1 − (1 + r)) / (1 − (1 + r)^n), with r = rate / 12, equals
        // P·r(1 + r)^n / ((1 + r)^n − 1), floored. Example: 1,200,000 at 0.012 over 12 payments
        // gives r = 0.001 and about 100,650.
        monthlyPayment = (int) Math.floor((amount - bonus) *
                Math.pow((1 + this.changeRate.get(0).get(1) / 12), times) *
                (1 - (1 + this.changeRate.get(0).get(1) / 12)) /
                (1 - (Math.pow((1 + this.changeRate.get(0).get(1) / 12), times))));

        firstMonthlyPayment = monthlyPayment;
        double temp = this.changeRate.get(0).get(1);
        double temp2 = this.changeRate.get(0).get(1);

        // The bonus payment is spread over however many bonus months fall inside the term.
        bonusPayment = calculateBonusPayment(bonus, calculateBonusTimes(), firstBonusMonths, bonusMonth, bonusMonth2);

        firstBonusPayment = bonusPayment;

        if (this.bonus == 0) {
            noBonus = true;
        }

        preservedTax = 0;
        tempPreservedTax = 0;

        // Runs last, as getEachStatus needs every field above and may replace monthlyPayment, rate
        // and bonusPayment through renewList.
        eachStatus = getEachStatus();
    }

    /**
     * Recomputes from the first rate and full term on each call, so it returns the same value as
     * getFirstMonthlyPayment and does not follow later rate changes.
     */
    public int getMonthlyPayment() {
        return (int) Math.floor((amount - bonus) *
                Math.pow((1 + changeRate.get(0).get(1) / 12), times) *
                (1 - (1 + changeRate.get(0).get(1) / 12)) /
                (1 - (Math.pow((1 + changeRate.get(0).get(1) / 12), times))));
    }

    /**
     * Adds column 4 (interest) of each row with more than one element, bonus rows included.
     */
    public int getTotalMonthlyInterest() {
        int totalInterest = 0;
        for (List<Integer> items : eachStatus) {
            if (items.size() > 1) {
                totalInterest += items.get(4);
            }
        }
        return totalInterest;
    }

    /**
     * Replays the ordinary part from its full balance up to payment month and returns that
     * payment's interest, floor(balance × annual rate / 12); month 0 or less returns 0. Example: a
     * balance of 1,200,000 at 0.012 gives 1,200.
     */
    public int getMonthlyInterest(int month) {
        int amountSelected = (amount - bonus);
        int interestPaid = 0;
        int basePayment;

        // No balances are stored, so each call rebuilds the path from payment 1; the rate in force
        // depends on changeList at the time of the call.
        for (int i = 1; i < month + 1; i++) {
            if (changeList != null) {
                // Uses the newest rate from the change month onward, and the previous rate before
                // that.
                if (changeList.newCount <= i) {
                    interestPaid = (int) Math.floor(amountSelected * changeList.newRate / 12);
                    basePayment = changeList.newMonthly;
                } else {
                    interestPaid = (int) Math.floor(amountSelected * oldRate / 12);
                    basePayment = oldMonthly;
                }
            } else {
                interestPaid = (int) Math.floor(amountSelected * rate / 12);

                basePayment = monthlyPayment;
            }

            // The balance falls by the principal part, payment minus interest, before the next
            // month's interest is taken.
            amountSelected = amountSelected - (basePayment - interestPaid);

            // Taken after payment i's principal, so it first lowers payment i + 1's interest; with
            // else-if, a month equal to two of times2, times3 and times4 takes off only the first
            // share.
            if (times2 == i) {
                amountSelected = amountSelected - ordinaryNumber;
            } else if (times3 == i) {
                amountSelected = amountSelected - ordinaryNumber2;
            } else if (times4 == i) {
                amountSelected = amountSelected - ordinaryNumber3;
            }
        }

        return interestPaid;
    }

    /**
     * Returns the principal of payment month. Below times it replays month payments and returns
     * the last principal; for month ≥ times it replays times − 1 payments and returns whatever
     * balance is left.
     */
    public int getMonthlyPrincipal(int month) {
        int amountSelected = (amount - bonus);
        int interestPaid = 0;
        int principalPayment = 0;
        int basePayment = 0;

        if (month < times) {
            // Index i is 0-based, so the body handles payment i + 1.
            for (int i = 0; i < month; i++) {
                // A prepayment made after payment i comes off the ordinary part before payment
                // i + 1, with only its ordinary share, as getMonthlyInterest takes it.
                if (i == times2) {
                    principalPayment = ordinaryNumber;
                    amountSelected = amountSelected - principalPayment;
                } else if (i == times3) {
                    principalPayment = ordinaryNumber2;
                    amountSelected = amountSelected - principalPayment;
                } else if (i == times4) {
                    principalPayment = ordinaryNumber3;
                    amountSelected = amountSelected - principalPayment;
                }

                if (changeList != null) {
                    // newCount − 1 <= i means payment i + 1 ≥ newCount, the same test
                    // getMonthlyInterest makes with its 1-based i.
                    if (changeList.newCount - 1 <= i) {
                        basePayment = changeList.newMonthly;
                        interestPaid = (int) Math.floor(amountSelected * changeList.newRate / 12);
                    } else {
                        basePayment = oldMonthly;
                        interestPaid = (int) Math.floor(amountSelected * oldRate / 12);
                    }
                } else {
                    basePayment = monthlyPayment;
                    interestPaid = (int) Math.floor(amountSelected * rate / 12);
                }

                // Overwrites any prepayment share set above; the return value is only the regular
                // principal.
                principalPayment = basePayment - interestPaid;

                amountSelected = amountSelected - principalPayment;
            }
        } else {
            // Stops one short so the last payment can take the remaining balance, rounding
            // left-overs included.
            for (int i = 0; i < times - 1; i++) {
                if (i == times2) {
                    principalPayment = ordinaryNumber;
                    amountSelected = amountSelected - principalPayment;
                } else if (i == times3) {
                    principalPayment = ordinaryNumber2;
                    amountSelected = amountSelected - principalPayment;
                } else if (i == times4) {
                    principalPayment = ordinaryNumber3;
                    amountSelected = amountSelected - principalPayment;
                }

                if (changeList != null) {
                    if (changeList.newCount - 1 <= i) {
                        basePayment = changeList.newMonthly;
                        interestPaid = (int) Math.floor(amountSelected * changeList.newRate / 12);
                    } else {
                        basePayment = oldMonthly;
                        interestPaid = (int) Math.floor(amountSelected * oldRate / 12);
                    }
                } else {
                    basePayment = monthlyPayment;
                    interestPaid = (int) Math.floor(amountSelected * rate / 12);
                }

                principalPayment = basePayment - interestPaid;

                amountSelected = amountSelected - principalPayment;
            }

            // The last payment clears whatever principal is left
            principalPayment = amountSelected;
        }

        return principalPayment;
    }

    /**
     * Replays bonus payments 1..month on the bonus balance and returns the last one's interest;
     * month 0 returns 0.
     */
    public int getBonusInterest(int month) {

        int amountSelected = this.bonus;
        int interestPaid = 0;
        int basePayment;
        // Month of the first bonus payment, modulo 12; e.g. calendar2 3 with firstBonusMonths 3
        // gives 6.
        int startingMonth = (calendar2 + firstBonusMonths) % 12;
        boolean startMonth = false;

        // The first bonus payment carries simple interest for firstBonusMonths at the first rate;
        // e.g. 1,000,000 at 0.012 for 3 months gives 3,000.
        int firstBonusInterest = (int) Math.floor(amountSelected * changeRate.get(0).get(1) / 12 * firstBonusMonths);

        // startMonth is true exactly when the payment being handled falls in bonusMonth2, whose
        // period since bonusMonth is bonusMonth2 − bonusMonth months; it flips after each payment
        // since the two months alternate. bonusMonth2 is taken modulo 12 because startingMonth is.
        if (startingMonth == this.bonusMonth2 % 12) {
            startMonth = true;
        }

        for (int i = 0; i < month; i++) {
            if (changeList != null) {
                // newBonusCount is the number of bonus payments before the change, so 0-based i at
                // or past it is a payment under the new rate.
                if (changeList.newBonusCount <= i) {
                    if (startMonth) {
                        if (i != 0) {
                            interestPaid = (int) Math.floor(amountSelected * changeList.newRate / 12 * (this.bonusMonth2 - this.bonusMonth));
                        } else {
                            interestPaid = firstBonusInterest;
                        }
                    } else {
                        if (i != 0) {
                            interestPaid = (int) Math.floor(amountSelected * changeList.newRate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                        } else {
                            interestPaid = firstBonusInterest;
                        }
                    }
                    startMonth = !startMonth;
                    basePayment = changeList.newBonusPayment;
                } else {
                    if (startMonth) {
                        if (i != 0) {
                            interestPaid = (int) (amountSelected * oldRate / 12 * (this.bonusMonth2 - this.bonusMonth));
                        } else {
                            interestPaid = firstBonusInterest;
                        }
                    } else {
                        if (i != 0) {
                            interestPaid = (int) (amountSelected * oldRate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                        } else {
                            interestPaid = firstBonusInterest;
                        }
                    }
                    startMonth = !startMonth;
                    basePayment = oldBonus;
                }
            } else {
                if (startMonth) {
                    if (i != 0) {
                        interestPaid = (int) (amountSelected * rate / 12 * (this.bonusMonth2 - this.bonusMonth));
                    } else {
                        interestPaid = firstBonusInterest;
                    }
                } else {
                    if (i != 0) {
                        interestPaid = (int) (amountSelected * rate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                    } else {
                        interestPaid = firstBonusInterest;
                    }
                }
                startMonth = !startMonth;
                basePayment = bonusPayment;
            }
            // Payment minus interest is the principal that lowers the balance for the next
            // period's interest.
            amountSelected = amountSelected - (basePayment - interestPaid);
        }

        return interestPaid;
    }

    /**
     * Returns the principal of bonus payment month, using the same alternating gaps as
     * getBonusInterest; from calculateBonusTimes() on, it returns the balance left after month − 1
     * payments.
     */
    public int getBonusPrincipal(int month) {
        int amountSelected = this.bonus;
        int interestPaid = 0;
        int basePayment;
        int principalPayment = 0;
        boolean startMonth = false;
        if (((calendar2 + firstBonusMonths) % 12) == this.bonusMonth2 % 12) {
            startMonth = true;
        }

        // Principal part of the first bonus payment, which also covers the months before the first bonus month
        int firstPrincipal;
        // The first bonus payment is taken as bonusPayment until renewList has run twice; after
        // that oldBonus holds the payment in force before the newest change.
        if (oldBonus == 0) {
            firstPrincipal = bonusPayment - (int) Math.floor(bonus * changeRate.get(0).get(1) / 12 * firstBonusMonths);
        } else {
            firstPrincipal = oldBonus - (int) Math.floor(bonus * changeRate.get(0).get(1) / 12 * firstBonusMonths);
        }

        // Below the number of bonus payments in the term, the answer is the principal of an
        // ordinary replayed payment.
        if (month < calculateBonusTimes()) {
            for (int i = 0; i < month; i++) {
                if (changeList != null) {
                    if (changeList.newBonusCount <= i) {
                        if (startMonth) {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * changeList.newRate / 12 * (this.bonusMonth2 - this.bonusMonth));
                                basePayment = changeList.newBonusPayment;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        } else {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * changeList.newRate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                                basePayment = changeList.newBonusPayment;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        }
                    } else {
                        if (startMonth) {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * oldRate / 12 * (this.bonusMonth2 - this.bonusMonth));
                                basePayment = oldBonus;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        } else {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * oldRate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                                basePayment = oldBonus;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        }
                    }
                } else {
                    if (startMonth) {
                        if (i != 0) {
                            interestPaid = (int) (amountSelected * rate / 12 * (this.bonusMonth2 - this.bonusMonth));
                            basePayment = bonusPayment;
                            principalPayment = basePayment - interestPaid;
                        } else {
                            principalPayment = firstPrincipal;
                        }
                    } else {
                        if (i != 0) {
                            interestPaid = (int) (amountSelected * rate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                            basePayment = bonusPayment;
                            principalPayment = basePayment - interestPaid;
                        } else {
                            principalPayment = firstPrincipal;
                        }
                    }
                }
                // Flipped after every payment, the first one included, so startMonth tracks which
                // bonus month the next payment falls in.
                startMonth = !startMonth;
                amountSelected = amountSelected - principalPayment;
            }
        } else {
            // Overwritten inside the loop when month > 1; for month 1 the whole bonus balance is
            // returned.
            principalPayment = amountSelected;
            for (int i = 0; i < month - 1; i++) {
                if (changeList != null) {
                    if (changeList.newBonusCount <= i) {
                        if (startMonth) {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * changeList.newRate / 12 * (this.bonusMonth2 - this.bonusMonth));
                                basePayment = changeList.newBonusPayment;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        } else {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * changeList.newRate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                                basePayment = changeList.newBonusPayment;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        }
                    } else {
                        if (startMonth) {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * oldRate / 12 * (this.bonusMonth2 - this.bonusMonth));
                                basePayment = oldBonus;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        } else {
                            if (i != 0) {
                                interestPaid = (int) (amountSelected * oldRate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                                basePayment = oldBonus;
                                principalPayment = basePayment - interestPaid;
                            } else {
                                principalPayment = firstPrincipal;
                            }
                        }
                    }
                } else {
                    if (startMonth) {
                        if (i != 0) {
                            interestPaid = (int) (amountSelected * rate / 12 * (this.bonusMonth2 - this.bonusMonth));
                            basePayment = bonusPayment;
                            principalPayment = basePayment - interestPaid;
                        } else {
                            principalPayment = firstPrincipal;
                        }
                    } else {
                        if (i != 0) {
                            interestPaid = (int) (amountSelected * rate / 12 * (12 - this.bonusMonth2 + this.bonusMonth));
                            basePayment = bonusPayment;
                            principalPayment = basePayment - interestPaid;
                        } else {
                            principalPayment = firstPrincipal;
                        }
                    }
                }
                startMonth = !startMonth;
                amountSelected = amountSelected - principalPayment;
            }
            // The last bonus payment clears whatever bonus principal is left.
            principalPayment = amountSelected;
        }
        return principalPayment;
    }

    /**
     * Runs once from the constructor. Besides the rows, it advances calendar, may call renewList,
     * and sets calendar3, flag, flag2 and preservedTax, so a second call would start from the
     * moved date with the flags already set.
     */
    private List<List<Integer>> getEachStatus() {
        List<List<Integer>> statusList = new ArrayList<>();

        List<Integer> emptyArray = new ArrayList<>();

        int bonusTemp = bonus;
        int amountSelected = (amount - bonus);

        // Months are stored as six-digit integers, year then month, parsed from this format.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMM");
        List<Integer> starter = new ArrayList<>();

        Integer zero = 0;
        String firstDate = dateFormat.format(calendar.getTime());

        // Starting row: six columns, payment number 0, the start month and the full loan as
        // balance, with no payment.
        starter.add(zero);
        starter.add(Integer.parseInt(firstDate));
        starter.add(amount);
        starter.add(zero);
        starter.add(zero);
        starter.add(zero);

        statusList.add(starter);

        // Interest accrued on the remaining bonus principal since the last bonus payment
        List<Integer> bonusInterests = new ArrayList<>();

        // periodBonus is the bonus balance on which the current period accrues interest, and
        // accruedMonths is the number of months accrued on it so far.
        int periodBonus = bonusTemp;
        int paymentNumber = 0;
        int accruedMonths = 0;
        int yearTemp = 0;
        int bonusCount = 0;

        for (int i = 1; i < times + 1; i++) {
            // Advanced before use, so payment i is dated i months after the start.
            calendar.add(Calendar.MONTH, 1);

            List<Integer> temp = new ArrayList<>();

            paymentNumber += 1;

            // Runs before this month's interest, so a change keyed i already applies to payment i;
            // renewList gets the balances before this payment.
            for (Map<Integer, Double> map : changeRate) {
                for (Map.Entry<Integer, Double> entry : map.entrySet()) {
                    if (entry.getKey() == paymentNumber) {
                        renewList(entry.getValue(), amountSelected, bonusTemp, paymentNumber);
                    }
                }
            }

            // The balance is reduced only when the result stays above 0; on a prepayment month the
            // ordinary share is taken as well, though the test leaves it out.
            if (i != times2 && i != times3 && i != times4) {
                if (amountSelected - (monthlyPayment - getMonthlyInterest(i)) > 0) {
                    amountSelected -= monthlyPayment - getMonthlyInterest(i);
                }
            } else if (i == times2) {
                if (amountSelected - (monthlyPayment - getMonthlyInterest(i)) > 0) {
                    amountSelected -= monthlyPayment - getMonthlyInterest(i) + ordinaryNumber;
                }
            } else if (i == times3) {
                if (amountSelected - (monthlyPayment - getMonthlyInterest(i)) > 0) {
                    amountSelected -= monthlyPayment - getMonthlyInterest(i) + ordinaryNumber2;
                }
            } else if (i == times4 && amountSelected - (monthlyPayment - getMonthlyInterest(i)) > 0) {
                amountSelected -= monthlyPayment - getMonthlyInterest(i) + ordinaryNumber3;
            }

            // When a prepayment lowered bonusTemp in the previous month, interest on the old
            // balance for the months so far is stored as a chunk, and a new period starts from 0
            // months; otherwise one more month accrues.
            if (this.bonus != 0) {
                if (periodBonus == bonusTemp) {
                    accruedMonths++;
                } else {
                    bonusInterests.add((int) (periodBonus * (rate / 12.0 * accruedMonths)));
                    periodBonus = bonusTemp;
                    accruedMonths = 0;
                }
            }

            // A normal row is written while another full principal would still leave a positive
            // balance.
            if (amountSelected - (monthlyPayment - getMonthlyInterest(i)) > 0) {
                System.out.println("i = " + i + " amount2 := " + amountSelected);
                temp.add(paymentNumber);
                temp.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                if (i != times2 && i != times3 && i != times4) {
                    temp.add(amountSelected);
                    temp.add(monthlyPayment - getMonthlyInterest(i));
                } else if (i == times2) {
                    temp.add(amountSelected);
                    temp.add(monthlyPayment - getMonthlyInterest(i) + ordinaryNumber);
                } else if (i == times3) {
                    temp.add(amountSelected);
                    temp.add(monthlyPayment - getMonthlyInterest(i) + ordinaryNumber2);
                } else if (i == times4) {
                    temp.add(amountSelected);
                    System.out.println("amount2 final = " + amountSelected);
                    temp.add(monthlyPayment - getMonthlyInterest(i) + ordinaryNumber3);
                }
                temp.add(getMonthlyInterest(i));
                if (i != times2 && i != times3 && i != times4) {
                    temp.add(monthlyPayment);
                } else if (i == times2) {
                    temp.add(monthlyPayment + ordinaryNumber);
                } else if (i == times3) {
                    temp.add(monthlyPayment + ordinaryNumber2);
                } else if (i == times4) {
                    temp.add(monthlyPayment + ordinaryNumber3);
                }
                // Last column: ordinary plus bonus balance after this payment.
                temp.add(amountSelected + bonusTemp);
                statusList.add(temp);

                // A prepayment also reduces the bonus part. This is shown as a separate row with
                // zero interest, whose last column, minus that share, keeps the month's combined
                // balance right.
                if (times2 == i && bonusNumber != 0) {
                    bonusTemp -= bonusNumber;
                    List<Integer> bonusRow = new ArrayList<>();
                    bonusRow.add(paymentNumber);
                    bonusRow.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                    bonusRow.add(bonusTemp);
                    bonusRow.add(bonusNumber);
                    bonusRow.add(zero);
                    bonusRow.add(bonusNumber);
                    bonusRow.add(-bonusNumber);
                    statusList.add(bonusRow);
                } else if (times3 == i && bonusNumber2 != 0) {
                    bonusTemp -= bonusNumber2;
                    List<Integer> bonusRow = new ArrayList<>();
                    bonusRow.add(paymentNumber);
                    bonusRow.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                    bonusRow.add(bonusTemp);
                    bonusRow.add(bonusNumber2);
                    bonusRow.add(zero);
                    bonusRow.add(bonusNumber2);
                    bonusRow.add(-bonusNumber2);
                    statusList.add(bonusRow);
                } else if (times4 == i && bonusNumber3 != 0) {
                    bonusTemp -= bonusNumber3;
                    List<Integer> bonusRow = new ArrayList<>();
                    bonusRow.add(paymentNumber);
                    bonusRow.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                    bonusRow.add(bonusTemp);
                    bonusRow.add(bonusNumber3);
                    bonusRow.add(zero);
                    bonusRow.add(bonusNumber3);
                    bonusRow.add(-bonusNumber3);
                    statusList.add(bonusRow);
                }
            } else if (!flag) {
                temp.add(paymentNumber);
                temp.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                temp.add(amountSelected);
                temp.add(monthlyPayment - getMonthlyInterest(i));
                temp.add(getMonthlyInterest(i));
                temp.add(monthlyPayment);
                temp.add(amountSelected + bonusTemp);
                statusList.add(temp);
                bonusInterests.add((int) (periodBonus * (rate / 12.0 * (accruedMonths + 1))));
                flag = true;
            } else if (!flag2) {
                temp.add(paymentNumber);
                temp.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                temp.add(zero);
                temp.add(amountSelected);
                temp.add(getMonthlyInterest(i));
                temp.add(amountSelected + getMonthlyInterest(i));
                temp.add(zero);
                statusList.add(temp);
                bonusInterests.add((int) (periodBonus * (rate / 12.0 * (accruedMonths + 1))));
                flag2 = true;
                amountSelected = 0;
            }

            // A bonus row is due when the current month is one of the two bonus months and bonus
            // principal is left; calendar3 records the month for calculate3.
            if (bonusTemp > 0 && !noBonus && (calendar.get(Calendar.MONTH) + 1 == bonusMonth || calendar.get(Calendar.MONTH) + 1 == bonusMonth2)) {
                calendar3 = calendar.get(Calendar.MONTH) + 1;

                int eachInterest;
                // After an earlier chunk, the current month still counts towards this period, so
                // accruedMonths is raised first.
                if (bonusInterests.size() >= 1) {
                    accruedMonths++;
                    eachInterest = (int) (periodBonus * (rate / 12.0 * accruedMonths));
                } else {
                    eachInterest = (int) (periodBonus * (rate / 12.0 * accruedMonths));
                }
                // The bonus payment's interest is the sum of this period's chunks, including any
                // split off by a mid-period prepayment.
                bonusInterests.add(eachInterest);
                bonusCount++;

                List<Integer> bonusRow;
                // A regular payment applies if it does not exceed the bonus balance; otherwise the
                // rest is paid off with its interest and the bonus part ends.
                if (bonusTemp >= bonusPayment - getBonusInterestTotal(bonusInterests)) {
                    bonusRow = new ArrayList<>();
                    bonusRow.add(-bonusCount);
                    bonusRow.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                    bonusTemp = bonusTemp - (bonusPayment - getBonusInterestTotal(bonusInterests));
                    bonusRow.add(bonusTemp);
                    // Principal is the fixed bonus payment minus all interest of the period.
                    bonusRow.add(bonusPayment - getBonusInterestTotal(bonusInterests));
                    bonusRow.add(getBonusInterestTotal(bonusInterests));
                    bonusRow.add(bonusPayment);
                    // Minus the bonus principal, so that with the month's row it sums to the
                    // balance left, as in PIEvenClass.
                    bonusRow.add(-(bonusPayment - getBonusInterestTotal(bonusInterests)));
                } else {
                    bonusRow = new ArrayList<>();
                    bonusRow.add(-bonusCount);
                    bonusRow.add(Integer.parseInt(dateFormat.format(calendar.getTime())));
                    bonusRow.add(zero);
                    bonusRow.add(bonusTemp);
                    bonusRow.add(getBonusInterestTotal(bonusInterests));
                    bonusRow.add(bonusTemp + getBonusInterestTotal(bonusInterests));
                    bonusRow.add(-bonusTemp);
                    bonusTemp = 0;
                }
                // Starts a new period on the reduced bonus balance.
                bonusInterests = new ArrayList<>();
                statusList.add(bonusRow);
                periodBonus = bonusTemp;
                accruedMonths = 0;
            }
            // Among the first 120 payments, yearTemp reaches 11 every eleventh payment, and 1% of
            // the combined balance is added, capped at 400,000. Example: 25,000,000 adds 250,000;
            // 50,000,000 would add 500,000 and is cut to 400,000.
            if (i < 121) {
                yearTemp += 1;
                if (yearTemp == 11) {
                    int addedTax = (amountSelected + bonusTemp) / 100;

                    if (addedTax > 400000) {
                        addedTax = 400000;
                    }
                    tempPreservedTax = addedTax;
                    preservedTax += tempPreservedTax;
                    tempPreservedTax = 0;
                    yearTemp = 0;
                }
            }
        }
        return statusList;
    }

    /**
     * Sum of a period's interest chunks; an empty list gives 0.
     */
    private int getBonusInterestTotal(List<Integer> bonusInterests) {
        int totalBonus = 0;

        for (Integer interestInt : bonusInterests) {
            totalBonus += interestInt;
        }

        return totalBonus;
    }

    /**
     * Called when a rate change takes effect in month changeMonth. It works out the monthly payment
     * again over the times − changeMonth + 1 months left, and the bonus payment over the bonus
     * payments left. Before replacing changeList, it moves the current values into the old*
     * fields.
     */
    private void renewList(double rate, int amount, int bonus, int changeMonth) {
        double monthlyFactor = (1 + rate / 12);

        // Annuity on the balance before payment changeMonth over the payments left; e.g. times 360
        // and a change at payment 61 spread it over 300 payments.
        int newMonthly = (int) Math.floor(amount *
                Math.pow((monthlyFactor), (times - changeMonth + 1)) *
                (1 - (monthlyFactor)) /
                (1 - (Math.pow((monthlyFactor), (times - changeMonth + 1)))));

        // The outgoing values are saved before changeList is replaced.
        if (this.changeList != null) {
            oldRate = changeList.newRate;
            oldBonus = changeList.newBonusPayment;
            oldMonthly = changeList.newMonthly;
        }

        this.changeList = new ChangeList2();

        // Must be set before calculateBonusPayment2 runs, because that method looks up the new
        // rate by this key.
        changeList.newCount = changeMonth;
        changeList.newRate = rate;
        changeList.newMonthly = newMonthly;
        // getEachStatus books each month with monthlyPayment, and the bonus part's interest at
        // rate, so both follow the change.
        monthlyPayment = newMonthly;
        this.rate = rate;

        // A change at payment 1 is the starting rate, not a second payment.
        if (changeMonth != 1) {
            secondMonthlyPayment = newMonthly;
        }

        int bonusTimes = calculateBonusTimes();
        int bonusTimesPassed;

        // Bonus payments made before this change, so the remaining count is bonusTimes minus this.
        bonusTimesPassed = calculateBonusTimesPassed(changeMonth);

        if (changeMonth != 1) {
            // After the first month, the bonus payment is worked out again with no lead-in months,
            // at the new rate.
            bonusPayment = calculateBonusPayment2(bonus,
                    bonusTimes - bonusTimesPassed,
                    0,
                    this.bonusMonth, this.bonusMonth2);
        } else {
            bonusPayment = calculateBonusPayment(bonus, bonusTimes, firstBonusMonths, this.bonusMonth, this.bonusMonth2);
        }

        // Replay methods compare 0-based bonus payment indices against this count to pick the new
        // or old values.
        changeList.newBonusCount = bonusTimesPassed;
        this.changeList.newBonusPayment = bonusPayment;

        secondBonusPayment = bonusPayment;
    }

    /**
     * Counts the bonus months paid before scheduleMonth. Those up to calendar2, the
     * month before the first payment, are taken off.
     */
    private int calculateBonusTimesPassed(int scheduleMonth) {
        // Month of payment scheduleMonth − 1, the last one before the change, counted on past 12.
        int lastMonth = calendar2 + scheduleMonth - 1;

        int bonusMonthCount = 0;
        int bonusMonth2Count = 0;

        int bonusMonth = this.bonusMonth;
        int bonusMonth2 = this.bonusMonth2;
        // Each loop counts one bonus month per year up to lastMonth. Example: calendar2 3, bonus
        // months 6 and 12 and scheduleMonth 13 give lastMonth 15, so each is counted once, for a
        // total of 2.
        while (bonusMonth <= lastMonth) {
            bonusMonthCount++;
            bonusMonth += 12;
        }
        while (bonusMonth2 <= lastMonth) {
            bonusMonth2Count++;
            bonusMonth2 += 12;
        }

        // Bonus months at or before the start month fall before the first payment; with calendar2
        // 8 and bonus months 6 and 12, June is counted above and removed here.
        if (calendar2 >= this.bonusMonth && calendar2 < this.bonusMonth2) {
            bonusMonthCount--;
        } else if (calendar2 >= this.bonusMonth2) {
            bonusMonthCount--;
            bonusMonth2Count--;
        }

        return bonusMonthCount + bonusMonth2Count;
    }

    /**
     * Returns the list held by this object, so a caller's changes alter what getTotalInterest
     * sums.
     */
    public List<List<Integer>> getEachStatusList() {
        return eachStatus;
    }

    public int getFirstMonthlyPayment() {
        return firstMonthlyPayment;
    }

    public int getSecondMonthlyPayment() {
        return secondMonthlyPayment;
    }

    public int getFirstBonusPayment() {
        return firstBonusPayment;
    }

    public int getSecondBonusPayment() {
        return secondBonusPayment;
    }

    /**
     * Column 4 holds interest for each row: ordinary interest, bonus interest, and 0 for the
     * starting row and the rows for prepayment bonus shares.
     */
    public int getTotalInterest() {
        int totalInterest = 0;

        for (int i = 0; i < eachStatus.size(); i++) {
            totalInterest += eachStatus.get(i).get(4);
        }

        return totalInterest;
    }

    /**
     * Fixed bonus payment over `times` bonus payments at the first rate, where the first payment
     * carries firstBonusMonths of simple interest (baseMonthRate) and the later ones carry
     * half-year compound steps.
     */
    private int calculateBonusPayment(int bonus, int times, int firstBonusMonths, int bonusMonth, int bonusMonth2) {
        double baseMonthRate = (1 + (changeRate.get(0).get(1) / 12) * firstBonusMonths);
        double halfYearRate = (1 + changeRate.get(0).get(1) / 2);
        int amount = bonus;
        int payment = 0;

        // Equal six-month gaps allow a closed form, with times − 1 periods after the first.
        // Example: 1,000,000 at 0.012, times 2 and firstBonusMonths 6 give factors of 1.006, and
        // the result is 504,504.
        if (Math.abs(bonusMonth - bonusMonth2) == 6) {
            // 1e-6 keeps a payment of whole yen from being cut a yen short by rounding in doubles.
            payment = (int) Math.floor(amount * baseMonthRate * Math.pow(halfYearRate, (times - 1)) * (1 - (halfYearRate)) / (1 - (Math.pow((halfYearRate), times))) + 1e-6);
        } else {
            // With unequal gaps, the search starts at twice the half-year estimate, drops in steps
            // of 500 until calculate2 finds the balance ≥ 0, and then rises by 1 while it stays ≥
            // 0. It ends at the first payment that takes the simulated balance below zero.
            payment = (int) Math.floor(amount * baseMonthRate * Math.pow(halfYearRate, (times - 1)) * (1 - (halfYearRate)) / (1 - (Math.pow((halfYearRate), times)))) * 2;

            while (!calculate2(payment, amount, times, changeRate.get(0).get(1), firstBonusMonths, bonusMonth, bonusMonth2)) {
                payment -= 500;
            }
            while (calculate2(payment, amount, times, changeRate.get(0).get(1), firstBonusMonths, bonusMonth, bonusMonth2)) {
                payment++;
            }
        }

        return payment;
    }

    /**
     * Bonus payment for the payments left after a mid-term change, at that change's rate, with no
     * lead-in interest.
     */
    private int calculateBonusPayment2(int bonus, int times, int firstBonusMonths, int bonusMonth, int bonusMonth2) {
        double halfYearRate = 0;
        double rate = 0;
        int amount = bonus;
        int payment = 0;

        // Takes the rate of the change being applied, the entry keyed by its month.
        for (Map<Integer, Double> tempMap : changeRate) {
            for (Map.Entry<Integer, Double> entry : tempMap.entrySet()) {
                if (entry.getKey() == changeList.newCount) {
                    halfYearRate = (1 + entry.getValue() / 2);
                    rate = entry.getValue();
                }
            }
        }

        // Equal gaps: closed form P·h^n(h − 1) / (h^n − 1) with h = 1 + rate / 2.
        if (Math.abs(bonusMonth - bonusMonth2) == 6) {
            payment = (int) Math.floor(amount * Math.pow(halfYearRate, times) * (halfYearRate - 1) / (Math.pow(halfYearRate, times) - 1));
        } else {
            // Same double-then-search as calculateBonusPayment, with calculate3 as the test.
            payment = (int) Math.floor(amount * Math.pow(halfYearRate, times) * (halfYearRate - 1) / (Math.pow(halfYearRate, times) - 1)) * 2;

            while (!calculate3(payment, amount, times, rate, firstBonusMonths, bonusMonth, bonusMonth2)) {
                payment -= 500;
            }
            while (calculate3(payment, amount, times, rate, firstBonusMonths, bonusMonth, bonusMonth2)) {
                payment++;
            }
        }

        return payment;
    }

    /**
     * Simulates `times` payments of `payment` on `amount`, alternating the two bonus gaps, and
     * reports whether the balance ends ≥ 0; interest is truncated per payment.
     */
    private boolean calculate3(int payment, int amount, int times, double rate, int firstBonusMonths, int bonusMonth,
                               int bonusMonth2) {

        int amount2 = amount;

        // If the latest bonus row was in bonusMonth, the next period runs to bonusMonth2, so that
        // gap comes first.
        if (calendar3 % 12 == bonusMonth) {
            while (times > 0) {
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (bonusMonth2 - bonusMonth)));
                times--;
                if (times == 0) {
                    break;
                }
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (12 - bonusMonth2 + bonusMonth)));
                times--;
            }
        } else {
            while (times > 0) {
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (12 - bonusMonth2 + bonusMonth)));
                times--;
                if (times == 0) {
                    break;
                }
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (bonusMonth2 - bonusMonth)));
                times--;
            }
        }

        if (amount2 >= 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Like calculate3, but the first payment carries firstBonusMonths of simple interest, and the
     * order of gaps follows the first bonus month.
     */
    private boolean calculate2(int payment, int amount, int times, double rate, int firstBonusMonths, int bonusMonth,
                               int bonusMonth2) {

        int amount2 = amount;
        amount2 = amount2 - (payment - (int) (rate / 12 * firstBonusMonths * amount2));

        // The first payment counts against times only when it carried lead-in interest.
        if (firstBonusMonths != 0) {
            times--;
        }

        // With one payment, the lead-in payment alone decides.
        if (times == 0) {
            if (amount2 >= 0) {
                return true;
            } else {
                return false;
            }
        }


        // If the first bonus falls in bonusMonth, the next period runs to bonusMonth2, so that gap
        // comes first.
        if ((calendar2 + firstBonusMonths) % 12 == bonusMonth) {
            while (times > 0) {
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (bonusMonth2 - bonusMonth)));
                times--;
                if (times == 0) {
                    break;
                }
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (12 - bonusMonth2 + bonusMonth)));
                times--;
            }
        } else {
            while (times > 0) {
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (12 - bonusMonth2 + bonusMonth)));
                times--;
                if (times == 0) {
                    break;
                }
                amount2 = amount2 - (payment - (int) (amount2 * rate / 12 * (bonusMonth2 - bonusMonth)));
                times--;
            }
        }

        if (amount2 >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the bonus months among the payment months startMonth..endMonth. Example: startMonth
     * 1, times 24, bonus months 6 and 12: the first year gives 2, endMonth 24 % 12 = 0 adds none,
     * and (24 − 11 − 0) / 6 = 2 adds 2, for 4.
     */
    private int calculateBonusTimes() {
        // Month of the first payment, one after the start; December's 0 becomes 1.
        int startMonth = calendar2 % 12;

        startMonth += 1;

        int endMonth = startMonth + times - 1;

        int bonusTimes = 0;

        // Terms of at most a year are checked month by month within the range.
        if (this.times <= 12) {
            if (endMonth <= 12) {
                if (startMonth <= this.bonusMonth) {
                    bonusTimes = 1;
                    if (endMonth < this.bonusMonth) {
                        bonusTimes = 0;
                    }
                    if (startMonth <= this.bonusMonth2 && endMonth >= this.bonusMonth2) {
                        bonusTimes++;
                    }
                } else if (startMonth > this.bonusMonth && startMonth <= this.bonusMonth2 && endMonth >= this.bonusMonth2) {
                    bonusTimes = 1;
                }
            } else {
                int temp;
                // For a term that runs past December, each month number is taken modulo 12, so
                // December is seen as 0 and matched against bonusMonth2 % 12.
                for (int i = startMonth; i < endMonth + 1; i++) {
                    temp = i % 12;
                    if (temp == this.bonusMonth) {
                        bonusTimes++;
                    }
                    if (temp == this.bonusMonth2 % 12) {
                        bonusTimes++;
                    }
                }
            }
        } else {
            // Longer terms count the first partial year, then the last partial year, then two per
            // six-month block in between.
            if (startMonth <= this.bonusMonth) {
                bonusTimes = 2;
            } else if (startMonth > this.bonusMonth && startMonth <= this.bonusMonth2) {
                bonusTimes = 1;
            }

            if ((endMonth % 12) >= this.bonusMonth2) {
                bonusTimes += 2;
            } else if ((endMonth % 12) >= this.bonusMonth && (endMonth % 12) < this.bonusMonth2) {
                bonusTimes++;
            }
            int middleBonusTimes;

            // Two bonus payments for every full year in between
            middleBonusTimes = (this.times - (12 - startMonth) - (endMonth % 12)) / 6;

            bonusTimes += middleBonusTimes;
        }

        return bonusTimes;

    }

    public int getPreservedTax() {
        return preservedTax;
    }

    /**
     * Besides returning the annuity on amountToBeCalculated over timesLeft at the first rate, it
     * stores the result in monthlyPayment, which getEachStatus and the replay methods read.
     */
    private int calculatePaymenttLeft(int amountToBeCalculated, int timesLeft) {
        return monthlyPayment = (int) Math.floor(amountToBeCalculated *
                Math.pow((1 + changeRate.get(0).get(1) / 12), timesLeft) *
                (1 - (1 + changeRate.get(0).get(1) / 12)) /
                (1 - (Math.pow((1 + changeRate.get(0).get(1) / 12), timesLeft))));
    }
}
