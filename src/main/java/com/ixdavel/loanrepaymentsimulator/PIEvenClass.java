/*
 * Simulates repaying a loan in equal installments of principal and interest, with the principal
 * split into a monthly part (amount minus bonus) and a bonus part paid in two bonus months each
 * year. The constructor sets the starting payments from the first rate in the schedule, then
 * builds the whole month-by-month table once and stores it in eachStatus. During that build,
 * scheduled rate changes re-amortize the remaining balances through renewList, which keeps the
 * latest change in changeList and the one before it in the old* fields. The per-payment getters
 * replay the loan from its first payment using that shared state, so what they return depends on
 * how far the build has got. The Calendar passed in is advanced in place to the month of the last
 * payment.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PIEvenClass {
	
	/**
	 * Payment at the first scheduled rate; the monthly replays use it only while changeList is
	 * null, and no rate change overwrites it, unlike bonusPayment.
	 */
	int monthlyPayment;
	int bonusPayment;
	/**
	 * secondMonthlyPayment is written only by a change after payment 1; secondBonusPayment is
	 * written by every change, including one at payment 1.
	 */
	private int firstMonthlyPayment;
	private int secondMonthlyPayment;
	private int firstBonusPayment;
	private int secondBonusPayment;

	/**
	 * amount is the whole principal, bonus the part repaid by bonus payments, times the number of
	 * monthly payments, and firstBonusMonths the months of interest the first bonus payment
	 * carries.
	 */
	int amount;
	int times;
	int bonus;
	int firstBonusMonths;
	/**
	 * Month numbers 1 to 12; the gap formulas b2 - b1 and 12 - b2 + b1 treat bonusMonth as the
	 * earlier of the two in the year.
	 */
	private int bonusMonth, bonusMonth2;
	Calendar calendar;
	double rate;
	/**
	 * Each map links a payment number to the annual rate that starts with it; the first map must
	 * hold key 1, because its rate is read and unboxed directly.
	 */
	List<Map<Integer, Double>> changeRate;
	private boolean noBonus;
	/**
	 * changeList holds the latest rate change; oldRate, oldBonus and oldMonthly hold the values of
	 * the change before it and stay 0 until renewList runs a second time.
	 */
	private ChangeList changeList;
	/**
	 * Row 0 is [0, yyyyMM, balance, 0, 0, 0]; monthly rows are [order, yyyyMM, monthly balance,
	 * principal, interest, payment, total balance]; bonus rows are [-count, yyyyMM, bonus balance,
	 * principal, interest, payment, minus principal].
	 */
	List<List<Integer>> eachStatus;

	/**
	 * calendar3 starts equal to calendar2 and then tracks the month of the latest bonus row, which
	 * calculate3 uses to choose which gap comes first.
	 */
	int calendar2 = 0;
	int calendar3 = 0;
	private double oldRate;
	private int oldBonus;
	private int oldMonthly;
	/**
	 * tempPreservedTax counts payments toward the next 1% addition to preservedTax.
	 */
	private int preservedTax;
	private int tempPreservedTax;
	
	public PIEvenClass(int amount, int times, int bonus, int firstBonusMonths, double rate, Calendar calendar,
			List<Map<Integer, Double>> changeRate, int bonusMonth, int bonusMonth2) {
		
		super();
		
		this.amount = amount;
		this.times = times;
		this.bonus = bonus;
		this.firstBonusMonths = firstBonusMonths;
		this.rate = rate;
		this.calendar = calendar;
		// Month number of the month before the first payment, 1 to 11, with December wrapped to 0
		// so that later "% 12" comparisons line up. For example, Calendar.MONTH 11 (December)
		// gives 12, which is stored as 0.
		calendar2 = calendar.get(Calendar.MONTH) + 1;
		if (calendar2 == 12) calendar2 = 0;
		calendar3 = calendar2;
		this.firstMonthlyPayment = 0;
		this.secondMonthlyPayment =0;
		this.firstBonusPayment = 0;
		this.secondBonusPayment = 0;
		this.bonusMonth = bonusMonth;
		this.bonusMonth2 = bonusMonth2;
		if (changeRate == null || changeRate.isEmpty()) {
			// Without a rate schedule, the base rate applies from the first payment on
			Map<Integer, Double> map = new LinkedHashMap<>();
			map.put(1, rate);
			List<Map<Integer, Double>> list = new ArrayList<>();
			list.add(map);
			this.changeRate = list;
		}else {
			this.changeRate = changeRate;
		}
		int al = amount - bonus;
		double monthlyRate = (this.changeRate.get(0).get(1) / 12) + 1;
		// Annuity formula with r = 1 + rate/12; for example, 1,000,000 over 2 payments at 0.12
		// gives r = 1.01 and floor(1,000,000 × 1.0201 × 0.01 / 0.0201) = 507,512.
		monthlyPayment = (int) (Math.floor((al * Math.pow(monthlyRate, times) * (1 - monthlyRate)
				/ (1 - Math.pow(monthlyRate, times)))));
		firstMonthlyPayment = monthlyPayment;
		
		// calendar2, bonusMonth and bonusMonth2 must already be set, because calculateBonusTimes
		// reads them.
		bonusPayment = calculateBonusPayment(bonus, calculateBonusTimes(), firstBonusMonths, bonusMonth, bonusMonth2);
 
		// Taken before getEachStatus runs, since renewList overwrites bonusPayment.
		firstBonusPayment = bonusPayment;
		
		// Must be set before getEachStatus, which skips bonus rows when it is true.
		if (bonus == 0)	this.noBonus = true;
		this.preservedTax = 0;
		this.tempPreservedTax = 0;
		// Builds every row now, advancing the caller's Calendar and leaving changeList set to the
		// last rate change that applies.
		this.eachStatus = this.getEachStatus();
	}	
	
	/**
	 * Recomputed from the first scheduled rate on each call; later rate changes do not affect it.
	 */
	public int getMonthlyPayment() {
		int al = amount - bonus;
		double monthlyRate = (changeRate.get(0).get(1)/12) + 1.0;
		return (int) (Math.floor((al * Math.pow(monthlyRate, times) * (1 - monthlyRate)
				/ (1 - Math.pow(monthlyRate, times)))));
	}
	
	/**
	 * Adds the interest column (index 4) of every row with more than one element, bonus rows
	 * included.
	 */
	public int getTotalMonthlyInterest() {
		int total = 0;
		for (List<Integer> list:eachStatus) {
			if (list.size() > 1)
				total += list.get(4);
		}
		return total;
	}
	
	/**
	 * Replays payments 1 to order from the starting monthly balance and returns the floored
	 * interest of the last one replayed.
	 */
	public int getMonthlyInterest(final int order) {
		int interest = 0;
		int pa = amount - bonus;
		for (int i = 0; i < order; i++) {
			int montlyThis;
			if (changeList != null) {
				// Index i is payment i + 1, so payments from newCount onward use the latest rate
				// and payment, and earlier ones use the previous change's values.
				if (changeList.newCount - 1 <= i) { 
					interest = (int) Math.floor(pa * changeList.newRate / 12);
					montlyThis = changeList.newMonthly;
				} else {
					interest = (int) Math.floor(pa * oldRate / 12);
					montlyThis = oldMonthly;
				}
			} else {
				interest = (int) Math.floor(pa * rate / 12);
				montlyThis = monthlyPayment;
			}
			// The principal part of each replayed payment lowers the balance that the next
			// payment's interest is charged on.
			pa -= (montlyThis - interest);
		}
		return interest;
	}

	/**
	 * Returns the principal part of payment order, replaying earlier payments the same way
	 * getMonthlyInterest does.
	 */
	public int getMonthlyPrincipal(final int order) {
		int result = 0;
		int pa = amount - bonus;
		// For the last payment (order ≥ times), the result is the balance left after times - 1
		// replayed payments, so the monthly balance ends at exactly 0.
		if (order < times) {
			int paTemp = pa;
			for (int i = 0; i < order; i++) {
				int montlyThis;
				int intThis;
				if (changeList != null) {
					if (changeList.newCount - 1 <= i) { 
						montlyThis = changeList.newMonthly;
						intThis = (int) Math.floor((paTemp * changeList.newRate / 12));						
					} else {
						montlyThis = oldMonthly;
						intThis = (int) Math.floor((paTemp * oldRate / 12));
					}
				} else {
					montlyThis = monthlyPayment;
					intThis = (int) Math.floor((paTemp * rate / 12));
				}
				result = montlyThis - intThis;
				paTemp -= result;
			}
		} else {
			// The last payment takes whatever principal is left
			for (int i = 0; i < (times - 1); i++) {
				int montlyThis;
				int intThis;
				if (changeList != null) {
					if (changeList.newCount - 1 <= i) { 
						montlyThis = changeList.newMonthly;
						intThis = (int) Math.floor((pa * changeList.newRate / 12));						
					} else {
						montlyThis = oldMonthly;
						intThis = (int) Math.floor((pa * oldRate / 12));
					}
				} else {
					montlyThis = monthlyPayment;
					intThis = (int) Math.floor((pa * rate / 12));
				}
				result = montlyThis - intThis;
				pa -= result;
			}
			result = pa;
		}
		return result;
	}

	public int getBonusInterest(int order) {
		double result2 = 0;
		int pa = bonus;
		// Interest due on the first bonus payment, accrued over firstBonusMonths
		int firstInterest = (int) Math.floor(pa * changeRate.get(0).get(1) / 12 * firstBonusMonths);
		int interest = 0;
		boolean bonusFlag = false;
		// True when the first bonus payment falls in bonusMonth2; bonusMonth2 % 12 matches
		// December (12) against the wrapped value 0. The flag is toggled after each payment, so a
		// true flag means the current payment is in bonusMonth2 and accrues b2 - b1 months.
		if ((calendar2 + firstBonusMonths) % 12 == bonusMonth2 % 12) {
			bonusFlag = true;
		}
		for (int i = 0; i < order; i++) {
			int bonusThis;
			if (changeList != null) {
				// newBonusCount is the number of bonus payments made before the change, so bonus
				// index i from that count onward uses the new rate and payment.
				if (changeList.newBonusCount <= i) { 
					if (bonusFlag) {
						if (i == 0) {
							interest = firstInterest;
						} else {
							result2 = pa * changeList.newRate / 12 
									* (bonusMonth2 - bonusMonth);
							interest = (int) Math.floor(result2);
						}
					} else {
						if (i == 0) {
							interest = firstInterest;
						} else {
							result2 = pa * changeList.newRate / 12
									* (12 - bonusMonth2 + bonusMonth);
							interest = (int) Math.floor(result2);
						} 
					}
					bonusFlag = !bonusFlag;
					bonusThis = changeList.newBonusPayment;
				} else {
					if (bonusFlag) {
						if (i == 0) {
							interest = firstInterest;
						}else {
							result2 = pa * oldRate / 12 * 
									(bonusMonth2 - bonusMonth);
							interest = (int) (result2);
						}
					} else {
						if (i == 0) {
							interest = firstInterest;
						} else {
							result2 = pa * oldRate / 12  
									* (12 - bonusMonth2 + bonusMonth);
							interest = (int) (result2);
						} 
					}
					bonusFlag = !bonusFlag;
					bonusThis = oldBonus;
				}				
			} else {
				if (bonusFlag) {
					if (i == 0) {
						interest = firstInterest;
					}else {
						result2 = pa * rate / 12  
								* (bonusMonth2 - bonusMonth);
						interest = (int) (result2);
					}
				} else {
					if (i == 0) {
						interest = firstInterest;
					} else {
						result2 = pa * rate / 12  
								* (12 - bonusMonth2 + bonusMonth);
						interest = (int) (result2);
					} 
				}
				bonusFlag = !bonusFlag;
				bonusThis = bonusPayment;
			}
			// pa is the bonus balance that the next bonus payment's interest is charged on.
			pa = pa - (bonusThis - interest);
		}
		return interest;
	}
	
	/**
	 * Returns the principal of bonus payment order, replaying from the full bonus balance with the
	 * same gap alternation as getBonusInterest.
	 */
	public int getBonusPrincipal(int order) {
		int result = 0;
		boolean bonusFlag;
		if ((calendar2 + firstBonusMonths) % 12 == bonusMonth2 % 12) {
			bonusFlag = true;
		} else {
			bonusFlag = false;
		}
		
		int firstPrincipal = 0;
		int pa = bonus;
		result = pa;
		// oldBonus is still 0 when only one rate change has occurred, and then the current bonus
		// payment prices the first bonus principal.
		if (oldBonus == 0) {
			firstPrincipal = bonusPayment
					- (int) Math.floor(bonus * changeRate.get(0).get(1)
					/ 12 * firstBonusMonths);
		} else {
			firstPrincipal = oldBonus - (int) Math.floor(bonus * changeRate.get(0).get(1) 
					/ 12 * firstBonusMonths);
		}

		// Bonus payments before the last one are replayed; the last one takes whatever bonus
		// balance remains.
		if (order < this.calculateBonusTimes()) {
			int paTemp = pa;
			result = 0;
			for (int i = 0; i < order; i++) {
				int bonusThis;
				int intThis = 0;
				if (changeList != null) {
					if (changeList.newBonusCount <= i) { 
						if (bonusFlag) {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								bonusThis = changeList.newBonusPayment;
								intThis = (int) (paTemp * changeList.newRate
										/ 12 * (bonusMonth2 - bonusMonth));
								result = bonusThis - intThis;								
							}
						} else {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								bonusThis = changeList.newBonusPayment;
								intThis = (int) (paTemp * changeList.newRate
										/ 12 * (12 - bonusMonth2 + bonusMonth));
								result = bonusThis - intThis;
							}
						}
					} else {
						if (bonusFlag) {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								bonusThis = oldBonus;
								intThis = (int) (paTemp * oldRate
										/ 12 * (bonusMonth2 - bonusMonth));
								result = bonusThis - intThis;
							}
						} else {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								bonusThis = oldBonus;
								intThis = (int) (paTemp * oldRate
										/ 12 * (12 - bonusMonth2 + bonusMonth));
								result = bonusThis - intThis;
							}
						}
					}
				} else {
					if (bonusFlag) {
						if (i == 0) {
							result = firstPrincipal;
						} else {
							bonusThis = bonusPayment;
							intThis = (int) (paTemp * rate
									/ 12 * (bonusMonth2 - bonusMonth));
							result = bonusThis - intThis;
						}
					} else {
						if (i == 0) {
							result = firstPrincipal;
						} else {
							bonusThis = bonusPayment;
							intThis = (int) (paTemp * rate
									/ 12 * (12 - bonusMonth2 + bonusMonth));
							result = bonusThis - intThis;							
						}
					}
				}
				bonusFlag = !bonusFlag;
				paTemp -= result;
			}
		}else {
			// The last bonus payment takes whatever principal is left
			result = pa;
			// With order 1 the loop does not run and the single bonus payment repays the whole
			// bonus.
			for (int i = 0; i < (order - 1); i++) {
				if (changeList != null) {
					if (changeList.newBonusCount <= i) { 
						if (bonusFlag) {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								result = changeList.newBonusPayment - (int) (pa
										* changeList.newRate / 12
										* (bonusMonth2 - bonusMonth));
							}
						} else {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								result = changeList.newBonusPayment - (int) (pa
										* changeList.newRate / 12
										* (12 - bonusMonth2 + bonusMonth));
							}					
						}
					} else {
						if (bonusFlag) {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								result = oldBonus - (int) (pa * oldRate / 12
										* (bonusMonth2 - bonusMonth));
							}
						} else {
							if (i == 0) {
								result = firstPrincipal;
							} else {
								result = oldBonus - (int) (pa * oldRate / 12
										* (12 - bonusMonth2 + bonusMonth));
							}					
						}	
					}
				} else {
					if (bonusFlag) {
						if (i == 0) {
							result = firstPrincipal;
						} else {
							result = bonusPayment - (int) (pa * rate / 12
									* (bonusMonth2 - bonusMonth));
						}
					} else {
						if (i == 0) {
							result = firstPrincipal;
						} else {
							result = bonusPayment - (int) (pa * rate / 12
									* (12 - bonusMonth2 + bonusMonth));
						}	
					}
				}
				bonusFlag = !bonusFlag;
				pa -= result;
			}
			result = pa;
		}
		return result;
	}

	/**
	 * Builds the table by stepping the shared calendar one month per payment; each monthly and
	 * bonus value comes from a fresh replay through the getters.
	 */
	private List<List<Integer>> getEachStatus() {
		List<List<Integer>> totalList = new ArrayList<>();
		List<Integer> status;
		List<Map<Integer, Double>> chlist = this.changeRate;
		int al = amount - bonus;
		int bon = bonus;
		int fi = 0;
		int order = 0;
		int count = 0;
		
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		status = new ArrayList<Integer>();
		status.add(0);
		// Month before the first payment, as a number such as 202401 from the yyyyMM pattern.
		status.add(Integer.parseInt(sdf.format(calendar.getTime())));
		status.add(al + bon);
		status.add(fi);
		status.add(fi);
		status.add(fi);
		totalList.add(status);

		for (int i = 1; i < (times + 1); i++) {
			calendar.add(Calendar.MONTH, 1);
			status = new ArrayList<Integer>();
			order++;
				// Any schedule entry keyed by this payment number, in any map, re-amortizes from
				// the current balances; later matches replace earlier ones.
				for (Map<Integer, Double> map: chlist) {
					for (Map.Entry<Integer, Double> entry : map.entrySet()) {
						if (entry.getKey() == order) {
							renewList(entry.getValue(), al, bon, order);
						}
					}
				}

			// renewList must run before this line, because it re-amortizes from the balance before
			// payment order is taken off.
			al -= getMonthlyPrincipal(i);
			status.add(order);
			status.add(Integer.parseInt(sdf.format(calendar.getTime())));
			status.add(al);
			// Each call replays the loan from the start, so building the table takes time that
			// grows with the square of times.
			status.add(getMonthlyPrincipal(i));
			status.add(getMonthlyInterest(i));
			status.add(getMonthlyPrincipal(i) + getMonthlyInterest(i));
			status.add(al + bon);
			totalList.add(status);
			// Month numbers 1 to 12 are compared directly, so bonusMonth2 = 12 matches December.
			if (!noBonus && (calendar.get(Calendar.MONTH) + 1 == bonusMonth || (calendar.get(Calendar.MONTH) + 1) == bonusMonth2)){
				calendar3 = calendar.get(Calendar.MONTH) + 1;
				count++;
				status = new ArrayList<Integer>();
				status.add(-count);
				status.add(Integer.parseInt(sdf.format(calendar.getTime())));
				// tempInt is the bonus balance after this bonus payment; it becomes bon, so later
				// rows and rate changes see the lowered bonus balance.
				int tempInt = bon - getBonusPrincipal(count);
				status.add(tempInt);
				status.add(getBonusPrincipal(count));
				status.add(getBonusInterest(count));
				status.add(getBonusPrincipal(count) + getBonusInterest(count));
				status.add(tempInt - bon);
				totalList.add(status);
				bon = tempInt;
			}
			// Within the first 120 payments, 1% of the balance (capped) is added every 11 payments
			if (i < 121) {
				tempPreservedTax++;
				// Fires at payments 11, 22, … 110, ten times in all; a total balance of 30,000,000
				// adds 300,000, and 50,000,000 adds 400,000 because of the cap.
				if (tempPreservedTax == 11) {
					fi = (al+bon) / 100;
					if (fi > 400000) fi = 400000;
					tempPreservedTax = fi;
					preservedTax += tempPreservedTax;
					tempPreservedTax = 0;
				}
			}
		}
		return totalList;
	}

	/**
	 * Re-amortizes the balance pa over the remaining times−order+1 payments at the new rate, and
	 * recomputes the bonus payment for the bonus payments still to come.
	 */
	private void renewList(double rate, int pa, int bonus, int order) {
		double monthlyRate = (rate/12) + 1;
		// The remaining count includes payment order, so a change at payment 5 of 24 spreads pa
		// over 20 payments.
		int monthly = (int) (Math.floor((pa * Math.pow(monthlyRate, times - order + 1) 
				* (1 - monthlyRate)
				/ (1 - Math.pow(monthlyRate, times - order + 1)))));
		// Shifts the current change into the old* fields before it is replaced, so only the two
		// latest changes stay available to the replays.
		if (changeList != null) {
			oldRate = changeList.newRate;
			oldBonus = changeList.newBonusPayment;
			oldMonthly = changeList.newMonthly;
		}
		changeList = new ChangeList();
		changeList.newCount = order;
		changeList.newRate = rate;
		changeList.newMonthly = monthly;
		if (order != 1) secondMonthlyPayment = monthly;
		int bonusTimes = calculateBonusTimes();
		// Number of bonus payments before payment order; bonus replays switch to the new values
		// from this index on.
		int bonusOrder = calculateBonusTimesPassed(order);
		if (order != 1) {
			System.out.println("bonusTimes:= " + bonusTimes + " bonusPassed:= " + calculateBonusTimesPassed(order));
			// Re-prices the remaining bonus balance over the remaining bonus payments, with no
			// first-period accrual.
			bonusPayment = calculateBonusPayment2(bonus, bonusTimes - calculateBonusTimesPassed(order), 0, bonusMonth, bonusMonth2);
		}
		else bonusPayment = calculateBonusPayment(bonus, bonusTimes, firstBonusMonths,
				bonusMonth, bonusMonth2);
		changeList.newBonusCount = bonusOrder;
		secondBonusPayment = bonusPayment;
		changeList.newBonusPayment = bonusPayment;
	}
	
	/**
	 * Counts the bonus months paid before payment "order". Occurrences up to calendar2, the month
	 * before the first payment, are subtracted.
	 */
	private int calculateBonusTimesPassed(int order) {
		// Month number of payment order - 1, counted past 12 without wrapping; for example, with
		// calendar2 3, bonus months 6 and 12 and order 10, passedTime is 12, which counts June
		// (payment 3) and December (payment 9), giving 2.
		int passedTime = calendar2 + order - 1;
		int b1 = bonusMonth;
		int b2 = bonusMonth2;
		int bonusPas = 0;
		int bonusPas2 = 0;
		System.out.println("startPayment:= " + calendar2);
		System.out.println("passedTime:=" + passedTime);
		while ( b1 <= passedTime) {
			bonusPas += 1;
			b1 += 12;

		}
		while (b2 <= passedTime) {
			bonusPas2 += 1;
			b2 += 12;	
		}
		// Removes the bonus months that fall at or before calendar2, the month before the first
		// payment, because the counting loops started from the month numbers themselves.
		if (calendar2 >= bonusMonth && calendar2 < bonusMonth2) {
			bonusPas -= 1;
		} else if (calendar2 >= bonusMonth2) {
			bonusPas -= 1;
			bonusPas2 -= 1;
		}
		
		return bonusPas + bonusPas2;
	}
	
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

	public int getTotalInterest() {
		int total = 0;
		for (int i = 0; i < eachStatus.size(); i++)
			total += eachStatus.get(i).get(4);
		return total;
	}

	private int calculateBonusPayment(int bonus2, int bonusTimes, int firstBonusMonths, int b1, int b2) {
		int result;
		// Balance growth until the first bonus payment; rate 0.012 with 3 months gives 1.003, and
		// 1 + rate/2 below is the half-year factor 1.006.
		double monthsBonusTime = changeRate.get(0).get(1) / 12 
				* firstBonusMonths + 1;
		double bonusTimeBonus = changeRate.get(0).get(1) / 2 + 1;
		if (Math.abs(b1 - b2) ==  6) {
			// 1e-6 keeps a payment of whole yen, such as 151,350.0 computed as 151,349.99999999997,
			// from being cut a yen short.
			result = (int) (Math.floor((bonus2 * (monthsBonusTime) * Math.pow(bonusTimeBonus, bonusTimes - 1) 
					* (1 - (bonusTimeBonus)) / (1 - Math.pow(bonusTimeBonus, bonusTimes))) + 1e-6));
		} else {
			// Bonus months are unevenly spaced: search for the largest payment that still clears the balance
			result = (int) (Math.floor((bonus2 * (monthsBonusTime) * Math.pow(bonusTimeBonus, bonusTimes - 1) 
					* (1 - (bonusTimeBonus)) / (1 - Math.pow(bonusTimeBonus, bonusTimes)))));
			result *= 2;
			// Doubles the even-spacing estimate, drops by 500 until calculate2 reports a
			// nonnegative final balance, then climbs by 1; the result is the smallest whole
			// payment at which the replayed balance goes below zero.
			while (!calculate2(result, bonus2, bonusTimes, changeRate.get(0).get(1), firstBonusMonths, b1, b2)) {
				result -= 500;
			}
			while (calculate2(result, bonus2, bonusTimes, changeRate.get(0).get(1), firstBonusMonths, b1, b2)){
				result += 1;
			} 
		}
		return result;
	}
	
	/**
	 * Like calculateBonusPayment, but every period is a full gap, with no first-period accrual.
	 * The rate is that of the change being applied, the schedule entry keyed by its payment.
	 */
	private int calculateBonusPayment2(int bonus2, int bonusTimes, int firstBonusMonths, int b1, int b2) {
		int result;
		double totalBonusTime = 0;
		double totalRate = 0;
		// Uses the rate of the entry keyed by the payment the change starts at
		for (Map<Integer, Double> map : changeRate) {
			for (Map.Entry<Integer, Double> entry : map.entrySet()) {
				// renewList sets newCount before calling here, so this matches the schedule entry
				// that triggered the change.
				if (entry.getKey() == changeList.newCount) {
					totalBonusTime = entry.getValue() / 2 + 1;
					totalRate = entry.getValue();
				}
			}
		}
		if (Math.abs(b1 - b2) ==  6) {
			// Same annuity formula as in calculateBonusPayment, written with R - 1 and R^n - 1,
			// and without the first-period growth factor.
			result = (int) (Math.floor((bonus2 * Math.pow((totalBonusTime), bonusTimes) 
					* ((totalBonusTime) - 1) / (Math.pow(totalBonusTime, bonusTimes) - 1))));
		} else {
			result = (int) (Math.floor((bonus2 * Math.pow((totalBonusTime), bonusTimes) 
					* ((totalBonusTime) - 1) / (Math.pow(totalBonusTime, bonusTimes) - 1))));
			result *= 2;
			while (!calculate3(result, bonus2, bonusTimes, totalRate, firstBonusMonths, b1, b2)) {
				result -= 500;
			}
			while (calculate3(result, bonus2, bonusTimes, totalRate, firstBonusMonths, b1, b2)){
				result += 1;
			} 
		}
		return result;
	}
	/**
	 * Replays bonusTimes payments of result on bonus2 with the gaps alternating; returns false
	 * once the final balance is negative, that is, once result overpays.
	 */
	private boolean calculate3(int result, int bonus2, int bonusTimes, double d, int firstBonusMonths, int b1, int b2) {
		int pa = bonus2;
		int count = bonusTimes;
		// If the latest bonus payment was in b1, the next one is in b2, so the first gap is b2 -
		// b1 months.
		if ((calendar3) % 12 == b1) {
			while(count > 0) {
				pa -= result-(int)(pa*d/12*(b2-b1));
				count -= 1;
				if (count == 0) {
					break;
				}
				pa -= result-(int)(pa*d/12*(12-b2+b1));
				count -= 1;
			}
		} else {
			while(count > 0) {
				pa -= result-(int)(pa*d/12*(12-b2+b1));
				count -= 1;
				if (count == 0) {
					break;
				}
				pa -= result-(int)(pa*d/12*(b2-b1));
				count -= 1;
				if (count == 0) {
					break;
				}
			}
		}
		if (pa < 0) return false;
		return true;
	}

	/**
	 * Same replay as calculate3, but the first payment carries firstBonusMonths months of interest
	 * on the full bonus balance. That first payment is counted out of bonusTimes unless
	 * firstBonusMonths is 0.
	 */
	private boolean calculate2(int result, int bonus2, int bonusTimes, double d, int firstBonusMonths, int b1,
			int b2) {
		int pa = bonus2; 
		// The first bonus payment carries interest for firstBonusMonths months
		double monthlyInterest = (d / 12) * firstBonusMonths;
		// Interest on the first payment is charged on the full bonus2 and truncated before result
		// is applied.
		pa = bonus2 - (result-(int)(monthlyInterest * bonus2));
		int count;
		if (firstBonusMonths == 0) {
			count = bonusTimes;
		} else {
			count = bonusTimes - 1;
		}
		if (count == 0) {
			if (pa < 0)
				return false;
			else
				return true;
		}
		// Compares the month of the first bonus payment with b1 to choose which gap comes first in
		// the replay.
		if ((calendar2 + firstBonusMonths) % 12 == b1) {
			while(count > 0) {
				pa -= result-(int)(pa*d/12*(b2-b1));
				count -= 1;
				if (count == 0) {
					break;
				}
				pa -= result-(int)(pa*d/12*(12-b2+b1));
				count -= 1;
			}
		} else {
			while(count > 0) {
				pa -= result-(int)(pa*d/12*(12-b2+b1));
				count -= 1;
				if (count == 0) {
					break;
				}
				pa -= result-(int)(pa*d/12*(b2-b1));
				count -= 1;
				if (count == 0) {
					break;
				}
			}
		}
		if (pa < 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Counts the bonus months among payment months calendar2 + 1 through calendar2 + times, where
	 * month numbers above 12 belong to later years.
	 */
	private int calculateBonusTimes() {
		int firstPayment = calendar2 % 12;
		int startMonth = firstPayment + 1;
		int endMonth = firstPayment + times;
		int bonusTimes = 0;
		// Loans of at most 12 payments check the bonus months directly, or month by month when the
		// range crosses a year end.
		if (times <= 12) {
			if (endMonth <= 12) {
				if (startMonth <= bonusMonth) {
					if (endMonth < bonusMonth) bonusTimes = 0; else bonusTimes = 1;
					if (startMonth <= bonusMonth2 && endMonth >= bonusMonth2) bonusTimes += 1;
				} else if (!(startMonth <= bonusMonth) && startMonth <= bonusMonth2 && endMonth >= bonusMonth2)
					bonusTimes = 1;
			}else {
				for (int i = startMonth; i < (endMonth + 1); i++)
				{
					if (i % 12 == bonusMonth) bonusTimes += 1;
					if (i % 12 == bonusMonth2 % 12) bonusTimes += 1; 
				}
			}
		} else {
			if (startMonth <= bonusMonth) bonusTimes += 2;
			else if (startMonth > bonusMonth && startMonth <= bonusMonth2) bonusTimes +=1;
			int endMonthInYear = endMonth % 12;
			if (endMonthInYear >= bonusMonth2) bonusTimes += 2;
			else if (endMonthInYear >= bonusMonth && endMonthInYear < bonusMonth2)
				bonusTimes += 1;
			// Example: calendar2 3 and times 24 give startMonth 4 and endMonth 27 (month 3 of year
			// 3); head 2 + tail 0 + (24 - 8 - 3)/6 = 2 gives 4 bonus payments.
			bonusTimes += (times 
					- (12 - startMonth) - endMonthInYear)/6;
		}
		return bonusTimes;
	}

	/**
	 * Sum of the capped 1% additions made while building the table; it stays 0 for loans of fewer
	 * than 11 payments.
	 */
	public int getPreservedTax() {
		return preservedTax;
	}

}
