/*
 * Fills one fbm_compare_all view per entry, where an entry is a list of ResultList values and
 * elements 0 to 3 feed the TextViews suffixed 1 to 4. For each column it shows totalPayAmount
 * minus totalInterest as the amount, then totalInterest, totalPayAmount and preservedTax. Only the
 * first four elements are read, and fewer than four make get throw IndexOutOfBoundsException.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapterCompareFBMAll extends ArrayAdapter<List<ResultList>> {
    private LayoutInflater layoutInflater;
    /**
     * objects backs getItem, and resource is handed to ArrayAdapter, while getView inflates
     * fbm_compare_all itself.
     */
    public CustomAdapterCompareFBMAll(Context context, int resource, List<List<ResultList>> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * The amount column is derived rather than stored: a totalPayAmount of 35,000,000 with a
     * totalInterest of 5,000,000 shows 25,000,000, so amount plus interest always equals the
     * displayed total. preservedTax goes through makeNumberFromNumber rather than being turned
     * into a string first.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //一番重要なメソッド
        List<ResultList> item = getItem(position);

        //convertView は Adapterに表示されるViewの一部
        if(convertView == null){
            // A row is inflated with no parent only when no recycled view is passed. Every
            // TextView is rewritten on each call, so a reused row carries nothing from its earlier
            // entry.
            convertView = layoutInflater.inflate(R.layout.fbm_compare_all, null);
        }

        //商品金額

        ((TextView)convertView.findViewById(R.id.compare_fbm_all_amount1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).totalPayAmount - item.get(0).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_amount2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).totalPayAmount - item.get(1).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_amount3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).totalPayAmount - item.get(2).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_amount4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).totalPayAmount - item.get(3).totalInterest)));

        //総利息
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_interest1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_interest2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_interest3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).totalInterest)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_interest4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).totalInterest)));

        //支払い総額
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_amount1)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(0).totalPayAmount)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_amount2)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(1).totalPayAmount)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_amount3)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(2).totalPayAmount)));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_total_amount4)).setText(new NumberFormat().makeNumber(String.valueOf(item.get(3).totalPayAmount)));

        ((TextView)convertView.findViewById(R.id.compare_fbm_all_preservedTax1)).setText(new NumberFormat().makeNumberFromNumber(item.get(0).preservedTax));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_preservedTax2)).setText(new NumberFormat().makeNumberFromNumber(item.get(1).preservedTax));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_preservedTax3)).setText(new NumberFormat().makeNumberFromNumber(item.get(2).preservedTax));
        ((TextView)convertView.findViewById(R.id.compare_fbm_all_preservedTax4)).setText(new NumberFormat().makeNumberFromNumber(item.get(3).preservedTax));

        // The returned view is what the list displays for this position, whether it was newly
        // inflated or recycled.
        return convertView;

    }
}
