/*
 * Holds two int amounts, moneyFrom and moneyForPay, each read and written only through plain
 * accessors.
 */
package com.ixdavel.loanrepaymentsimulator;

public class PaymentRank {

    private int moneyFrom;
    private int moneyForPay;

    public void setMoneyFrom(int price){
        this.moneyFrom = price;
    }

    public int getMoneyFrom(){
        return moneyFrom;
    }

    public void setMoneyForPay(int price){
        this.moneyForPay = price;
    }

    public int getMoneyForPay(){
        return moneyForPay;
    }
}
