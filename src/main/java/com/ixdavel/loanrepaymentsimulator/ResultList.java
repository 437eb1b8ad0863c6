/*
 * Groups three int totals, each starting at zero.
 */
package com.ixdavel.loanrepaymentsimulator;

class ResultList {

    int totalInterest  = 0;
    int totalPayAmount = 0;
    int preservedTax = 0;


}
