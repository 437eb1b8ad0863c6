/*
 * Converts between int amounts and comma-grouped display strings, in both directions.
 */
package com.ixdavel.loanrepaymentsimulator;

public class NumberFormat {

    //文字列を数値に変換
    public String makeNumber(String number){
        // Commas and spaces are stripped so that, for example, "1,234 " parses as 1234.
        number = number.replaceAll(",","").replaceAll(" ","");

        int parsedNumber = Integer.MAX_VALUE;
        try{
            parsedNumber = Integer.parseInt(number);
        }catch (NumberFormatException e){
            // Unparsable or out-of-range input falls back to Integer.MAX_VALUE, so it shows as
            // 2,147,483,647 instead of throwing.
            parsedNumber = Integer.MAX_VALUE;
        }
        return String.format("%1$,3d",parsedNumber);
    }

    //指定桁数に変換
    public int makePlaneNum(String number){
        number = number.replaceAll(" ","").replaceAll(",","");
        // Unlike makeNumber, bad input throws NumberFormatException here.
        return Integer.parseInt(number);
    }

    //指定桁数に変換
    public String makeNumberFromNumber(int number){

        return String.format("%1$,3d",number);
    }
}
