/*
 * Shows each five-Integer row in the result_list2 layout: index 0 goes to date2 as plain text, and
 * indices 1 to 4 go to amount2, principal2, interest2 and sum2, formatted with %1$,3d.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter3 extends ArrayAdapter<List<Integer>> {
    private LayoutInflater layoutInflater;

    public CustomAdapter3(Context context, int resource, List<List<Integer>> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each row needs at least five elements, or get throws IndexOutOfBoundsException. %1$,3d
     * groups digits and pads to width three, so 98000 shows as 98,000 and 7 as "  7". A recycled
     * convertView is reused and all five fields are rewritten.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //一番重要なメソッド
        List<Integer> item = getItem(position);

        //convertView は Adapterに表示されるViewの一部
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.result_list2, null);
        }

        ((TextView)convertView.findViewById(R.id.date2)).setText(String.valueOf(item.get(0)));
        ((TextView)convertView.findViewById(R.id.amount2)).setText(String.format("%1$,3d", item.get(1)));
        ((TextView)convertView.findViewById(R.id.principal2)).setText(String.format("%1$,3d", item.get(2)));
        ((TextView)convertView.findViewById(R.id.interest2)).setText(String.format("%1$,3d", item.get(3)));
        ((TextView)convertView.findViewById(R.id.sum2)).setText(String.format("%1$,3d", item.get(4)));

        return convertView;
    }
}
