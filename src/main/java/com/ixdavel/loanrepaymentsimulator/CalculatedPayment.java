package com.ixdavel.loanrepaymentsimulator;

/**
 * Holds the result figures of one calculation.
 */
public class CalculatedPayment {
    /*合計利息*/
    int total;
    /*余裕資金*/
    int preservedTax;
    /*毎月の支払い金額*/
    int monthly;
    /*ボーナス支払い金額*/
    int bonus;

}
