/*
 * Merges several repayment schedules into one table keyed by date, summing interest and payments
 * along the way. The caller passes the schedules to the constructor, then calls getTotalList once
 * and reads totalInterest and totalPayAmount afterwards. Those fields are added to on every call,
 * so a second call doubles them.
 */
package com.ixdavel.loanrepaymentsimulator;

import java.util.ArrayList;
import java.util.List;

public class MakeList {
    int totalInterest;
    int totalPayAmount;
    List<List<List<Integer>>> lists;

    public MakeList(List<List<List<Integer>>> lists) {
        this.lists = lists;
    }

    /**
     * Each schedule needs at least two rows. The date range runs from the smallest date in any row
     * 1 to the largest date in any last row. Every integer in between is checked against every
     * row, so cost grows with the numeric span of the dates. With no schedules, start stays
     * Integer.MAX_VALUE and the table is empty.
     */
    public List<List<Integer>> getTotalList(){
        List<List<Integer>>  totalList;
        int start = Integer.MAX_VALUE;
        int end = 0;
        for (List<List<Integer>> list : lists) {
            int startDate = list.get(1).get(1);
            System.out.println("start date"+startDate);
            int endDate = list.get(list.size() - 1).get(1);
            if (start > startDate) {
                start = startDate;
            }
            if(end < endDate){
                end = endDate;
            }
        }
        System.out.println("start = "+String.valueOf(start));
        System.out.println("size of list"+String.valueOf(lists.size()));
        totalList = new ArrayList<>();
        for (int i = start; i < end+1; i++) {
            boolean existcheck = false;
            int monthTotal = 0;
            int allAmount = 0;
            int allPrincipal = 0;
            int allInterest = 0;
            //返済計画を日付ごとに集める。
            for(List<List<Integer>> data : lists){
                for (List<Integer> rowData : data) {
                    if(rowData.size() > 1 && i == rowData.get(1)){
                        int amount;
                        // Seven-element rows carry their amount at index 6 instead of 2; in both
                        // shapes, 3, 4 and 5 hold principal, interest and month total.
                        if(rowData.size() == 7){
                            amount = rowData.get(6);
                            System.out.println("count ="+rowData.get(0)+"date ="+rowData.get(1)+"rest = "+rowData.get(2)+"principal = "+rowData.get(3)+"interest = "+rowData.get(4)+"month_total = "+rowData.get(5)+"amount = "+rowData.get(6));
                        }else{
                            amount = rowData.get(2);
                        }
                        int principal = rowData.get(3);
                        int interest = rowData.get(4);
                        int monthtotalOne = rowData.get(5);
                        existcheck = true;
                        allAmount += amount;
                        allPrincipal += principal;
                        allInterest += interest;
                        monthTotal += monthtotalOne;
                    }
                }
            }
            // Dates whose month totals sum to 0 are dropped, and their interest is left out of
            // totalInterest.
            if(existcheck && monthTotal != 0) {
                List<Integer> temp = new ArrayList<>();
                temp.add(i);
                temp.add(allAmount);
                temp.add(allPrincipal);
                temp.add(allInterest);
                temp.add(monthTotal);
                totalList.add(temp);
                totalInterest += allInterest;
                totalPayAmount += monthTotal;
            }
        }
        return totalList;
    }
}
