/*
 * Holds the same five zero-initialised fields as ChangeList in a separate type; the field notes
 * mark its counts as numbers of payments.
 */
package com.ixdavel.loanrepaymentsimulator;

class ChangeList2 {
    /*支払い回数*/
    int newCount;//回
    /*新しい利率*/
    double newRate;
    /*毎月の支払い*/
    int newMonthly;
    /*ボーナス支払い金額*/
    int newBonusPayment;
    /*ボーナス支払い回数*/
    int newBonusCount;//回

    ChangeList2(){
        newCount = 0;
        newRate = 0;
        newMonthly = 0;
        newBonusCount = 0;
        newBonusPayment = 0;
    }
}
