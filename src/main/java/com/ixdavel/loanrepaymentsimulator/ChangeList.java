/*
 * Mutable holder for a new payment count, rate, monthly payment, bonus count and bonus amount, all
 * zeroed by the constructor.
 */
package com.ixdavel.loanrepaymentsimulator;

class ChangeList {
    int newCount;
    double newRate;
    int newMonthly;
    int newBonusCount;
    int newBonusPayment;

    ChangeList(){
        newCount = 0;
        newRate = 0;
        newMonthly = 0;
        newBonusCount = 0;
        newBonusPayment = 0;
    }
}
