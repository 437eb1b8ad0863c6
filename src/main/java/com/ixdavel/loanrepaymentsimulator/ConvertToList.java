/*
 * Flattens PaymentRank objects into [getMoneyFrom, getMoneyForPay] Integer rows in input order,
 * and an empty input gives an empty list.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.util.ArrayList;
import java.util.List;

public class ConvertToList {

    public List<List<Integer>> convert(List<PaymentRank> list){

        List<Integer> keeper = new ArrayList<>();
        List<List<Integer>> paymentRank = new ArrayList<>();

        for (PaymentRank pr : list) {
            keeper.add(pr.getMoneyFrom()); //rankパラメーター [0]から始まる2要素からなるリスト
            keeper.add(pr.getMoneyForPay());

            paymentRank.add(keeper);
            // Each row needs its own list, because reusing one would make every row the same
            // growing list.
            keeper = new ArrayList<>();
        }

        return paymentRank;
    }

}
