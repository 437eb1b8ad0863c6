/*
 * Fills one pie_compare_all view per list entry, where each entry is a list of ComparedList2
 * values and elements 0 to 3 feed the TextViews suffixed 1 to 4. An entry with fewer than four
 * elements makes get throw IndexOutOfBoundsException. Each column shows classAmount, the first
 * monthly and bonus payments, the second-phase count with its monthly and bonus payments,
 * totalInterest, classAmount plus totalInterest (30,000,000 and 4,500,000 give 34,500,000) and
 * preservedTax. The second-phase fields depend on isTimes: false compares times divided by 12 with
 * secondTimes and labels in years, true compares times directly and labels in counts. Numbers go
 * through NumberFormat, with preservedTax going through makeNumberFromNumber rather than
 * makeNumber.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapterCompareAll extends ArrayAdapter<List<ComparedList2>> {

    /**
     * Fetched once from the context, so each getView call can inflate rows without looking it up
     * again.
     */
    private LayoutInflater layoutInflater;
    /**
     * objects backs getItem, and resource is handed to ArrayAdapter, while getView inflates
     * pie_compare_all itself.
     */
    public CustomAdapterCompareAll(Context context, int resource, List<List<ComparedList2>> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Each of the four columns is filled by its own copy of the same code, so a formatting change
     * to one column has to be repeated in the other three to keep them aligned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //一番重要なメソッド
        List<ComparedList2> item = getItem(position);

        //convertView は Adapterに表示されるViewの一部
        if(convertView == null){
            // New views come from pie_compare_all with no parent. A recycled convertView already
            // holds every TextView found below, and each one is overwritten on every call, so no
            // values from a previous entry survive.
            convertView = layoutInflater.inflate(R.layout.pie_compare_all, null);
        }

        //商品金額

        ((TextView)convertView.findViewById(R.id.compare_all_amount1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).classAmount)));
        ((TextView)convertView.findViewById(R.id.compare_all_amount2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).classAmount)));
        ((TextView)convertView.findViewById(R.id.compare_all_amount3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).classAmount)));
        ((TextView)convertView.findViewById(R.id.compare_all_amount4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).classAmount)));


        //当初月額

        ((TextView)convertView.findViewById(R.id.compare_all_monthly1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).firstMonthlyPayment)));
        ((TextView)convertView.findViewById(R.id.compare_all_monthly2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).firstMonthlyPayment)));
        ((TextView)convertView.findViewById(R.id.compare_all_monthly3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).firstMonthlyPayment)));
        ((TextView)convertView.findViewById(R.id.compare_all_monthly4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).firstMonthlyPayment)));

        //bonus

        ((TextView)convertView.findViewById(R.id.compare_all_bonus1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).firstBonusPayment)));
        ((TextView)convertView.findViewById(R.id.compare_all_bonus2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).firstBonusPayment)));
        ((TextView)convertView.findViewById(R.id.compare_all_bonus3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).firstBonusPayment)));
        ((TextView)convertView.findViewById(R.id.compare_all_bonus4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).firstBonusPayment)));

        // 変動支払い時の回数
        TextView afterTimes1 = (TextView)convertView.findViewById(R.id.compare_all_change_rate1);
        TextView afterTimes2 = (TextView)convertView.findViewById(R.id.compare_all_change_rate2);
        TextView afterTimes3 = (TextView)convertView.findViewById(R.id.compare_all_change_rate3);
        TextView afterTimes4 = (TextView)convertView.findViewById(R.id.compare_all_change_rate4);

        // 毎月の支払い
        TextView afterMonthly1 = (TextView)convertView.findViewById(R.id.compare_all_after_monthly1);//変動変更時月額
        // These monthly fields hold either secondMonthlyPayment text or "0", chosen by the same
        // test as the count labels.
        TextView afterMonthly2 = (TextView)convertView.findViewById(R.id.compare_all_after_monthly2);
        TextView afterMonthly3 = (TextView)convertView.findViewById(R.id.compare_all_after_monthly3);
        TextView afterMonthly4 = (TextView)convertView.findViewById(R.id.compare_all_after_monthly4);
        // ボーナス
        TextView afterBonus1 = (TextView)convertView.findViewById(R.id.compare_all_after_bonus1);//変動変更時ボーナス
        // The bonus fields follow the same rule with secondBonusPayment, so when the test fails a
        // column shows 0 for count, monthly and bonus together.
        TextView afterBonus2 = (TextView)convertView.findViewById(R.id.compare_all_after_bonus2);
        TextView afterBonus3 = (TextView)convertView.findViewById(R.id.compare_all_after_bonus3);
        TextView afterBonus4 = (TextView)convertView.findViewById(R.id.compare_all_after_bonus4);

        // With isTimes false, times / 12 is integer division, and x > secondTimes - 1 means x >=
        // secondTimes. Take times 420 and secondTimes 10: 35 > 9 holds, so the label reads 10年以降
        // and the second payments appear. With times 119, 9 > 9 fails, so the label falls back to
        // 0年以降 and both payments show 0.
        if(item.get(0).isTimes == false){
            // The same condition is evaluated separately in each of the three setText calls, so
            // the three fields of a column agree on which case applies.
            afterTimes1.setText(item.get(0).times / 12 > item.get(0).secondTimes - 1 ? String.valueOf(item.get(0).secondTimes) + "年以降" : "0年以降");
            afterMonthly1.setText(item.get(0).times/ 12 > item.get(0).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(0).secondMonthlyPayment)) : "0");
            afterBonus1.setText(item.get(0).times / 12 > item.get(0).secondTimes - 1 ?new NumberFormat().makeNumber(String.valueOf(item.get(0).secondBonusPayment)) : "0");
        }else{
            // With isTimes true, times is compared without dividing. With times 120 and
            // secondTimes 120, 120 > 119 holds, so 120回以降 is shown with the second payments, while
            // secondTimes 121 fails and shows 0回以降 with zeros.
            afterTimes1.setText(item.get(0).times > item.get(0).secondTimes - 1 ? String.valueOf(item.get(0).secondTimes) + "回以降" : "0回以降");
            afterMonthly1.setText(item.get(0).times > item.get(0).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(0).secondMonthlyPayment)) : "0");
            afterBonus1.setText(item.get(0).times > item.get(0).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(0).secondBonusPayment)) : "0");
        }

        // Column 2 repeats the column 1 logic on element 1.
        if(item.get(1).isTimes == false){
            afterTimes2.setText(item.get(1).times / 12 > item.get(1).secondTimes - 1 ? String.valueOf(item.get(1).secondTimes) + "年以降" : "0年以降");
            afterMonthly2.setText(item.get(1).times/ 12 > item.get(1).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(1).secondMonthlyPayment)) : "0");
            afterBonus2.setText(item.get(1).times / 12 > item.get(1).secondTimes - 1 ?new NumberFormat().makeNumber(String.valueOf(item.get(1).secondBonusPayment)) : "0");
        }else{
            afterTimes2.setText(item.get(1).times > item.get(1).secondTimes - 1 ? String.valueOf(item.get(1).secondTimes) + "回以降" : "0回以降");
            afterMonthly2.setText(item.get(1).times > item.get(1).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(1).secondMonthlyPayment)) : "0");
            afterBonus2.setText(item.get(1).times > item.get(1).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(1).secondBonusPayment)) : "0");
        }

        // Column 3 applies the same rule to element 2.
        if(item.get(2).isTimes == false){
            afterTimes3.setText(item.get(2).times / 12 > item.get(2).secondTimes - 1 ? String.valueOf(item.get(2).secondTimes) + "年以降" : "0年以降");
            afterMonthly3.setText(item.get(2).times/ 12 > item.get(2).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(2).secondMonthlyPayment)) : "0");
            afterBonus3.setText(item.get(2).times / 12 > item.get(2).secondTimes - 1 ?new NumberFormat().makeNumber(String.valueOf(item.get(2).secondBonusPayment)) : "0");
        }else{
            afterTimes3.setText(item.get(2).times > item.get(2).secondTimes - 1 ? String.valueOf(item.get(2).secondTimes) + "回以降" : "0回以降");
            afterMonthly3.setText(item.get(2).times > item.get(2).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(2).secondMonthlyPayment)) : "0");
            afterBonus3.setText(item.get(2).times > item.get(2).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(2).secondBonusPayment)) : "0");
        }

        // Column 4 applies the same rule to element 3. If secondTimes is 0, the test becomes x >
        // -1, so any non-negative times shows the second payments under a 0 label.
        if(item.get(3).isTimes == false){
            afterTimes4.setText(item.get(3).times / 12 > item.get(3).secondTimes - 1 ? String.valueOf(item.get(3).secondTimes) + "年以降" : "0年以降");
            afterMonthly4.setText(item.get(3).times/ 12 > item.get(3).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(3).secondMonthlyPayment)) : "0");
            afterBonus4.setText(item.get(3).times / 12 > item.get(3).secondTimes - 1 ?new NumberFormat().makeNumber(String.valueOf(item.get(3).secondBonusPayment)) : "0");
        }else{
            afterTimes4.setText(item.get(3).times > item.get(3).secondTimes - 1 ? String.valueOf(item.get(3).secondTimes) + "回以降" : "0回以降");
            afterMonthly4.setText(item.get(3).times > item.get(3).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(3).secondMonthlyPayment)) : "0");
            afterBonus4.setText(item.get(3).times > item.get(3).secondTimes - 1 ? new NumberFormat().makeNumber(String.valueOf(item.get(3).secondBonusPayment)) : "0");
        }

        //総利息
        ((TextView)convertView.findViewById(R.id.compare_all_total_interest1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_all_total_interest2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_all_total_interest3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_all_total_interest4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).totalInterest)));

        //支払い総額
        ((TextView)convertView.findViewById(R.id.compare_all_total_amount1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).classAmount + item.get(0).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_all_total_amount2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).classAmount + item.get(1).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_all_total_amount3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).classAmount + item.get(2).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_all_total_amount4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).classAmount + item.get(3).totalInterest)));

        ((TextView)convertView.findViewById(R.id.compare_all_preservedTax1)).setText(new NumberFormat().makeNumberFromNumber(item.get(0).preservedTax));
        ((TextView)convertView.findViewById(R.id.compare_all_preservedTax2)).setText(new NumberFormat().makeNumberFromNumber(item.get(1).preservedTax));
        ((TextView)convertView.findViewById(R.id.compare_all_preservedTax3)).setText(new NumberFormat().makeNumberFromNumber(item.get(2).preservedTax));
        ((TextView)convertView.findViewById(R.id.compare_all_preservedTax4)).setText(new NumberFormat().makeNumberFromNumber(item.get(3).preservedTax));

        // The returned view is what the list displays for this position, whether it was newly
        // inflated or recycled.
        return convertView;

    }
}
