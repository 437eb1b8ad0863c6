package com.ixdavel.loanrepaymentsimulator;

/**
 * One compared pair of loan settings plus shared results for one class.
 */
class ComparedList2 {
    int firstMonthlyPayment; //一つ目の月間支払い値
    int firstBonusPayment; //同、年間ボーナス支払い値
    double firstRate; //同、年利
    int times; //同、支払い回数
    int totalInterest; //合計利息
    int preservedTax; //余裕金

    int secondMonthlyPayment; //二つ目の月間支払い値
    int secondBonusPayment; //同、年間ボーナス支払い値
    double secondRate; //同、年利
    int secondTimes; //同、支払い回数

    /**
     * When false, the second settings are assumed to be compared by another measure.
     */
    boolean isTimes; //true: 返済回数で元金定額
    
    int classAmount; //第何階級
}
