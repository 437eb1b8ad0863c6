/*
 * Shows schedule rows of six Integers in the result_list layout: index 0 goes to times, index 1 to
 * date as plain text, and indices 2 to 5 to amount, principal, interest and sum, formatted with
 * %1$,3d. A row with fewer than six elements makes get throw IndexOutOfBoundsException.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter2 extends ArrayAdapter<List<Integer>> {
    private LayoutInflater layoutInflater;

    public CustomAdapter2(Context context, int resource, List<List<Integer>> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A negative index 0 is shown as ボ plus its absolute value, so -3 becomes ボ3, while 0 or more
     * prints as is. The %1$,3d pattern adds grouping separators and pads to width three, so
     * 1234567 shows as 1,234,567 and 5 as two spaces then 5.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //一番重要なメソッド
        List<Integer> item = getItem(position);

        //convertView は Adapterに表示されるViewの一部
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.result_list, null);
        }

        //ボーナスは負の値としてセットしてあるので
        if(item.get(0) < 0) {
            ((TextView)convertView.findViewById(R.id.times)).setText("ボ"+  String.valueOf(Math.abs(item.get(0))));
        } else {
            ((TextView)convertView.findViewById(R.id.times)).setText(String.valueOf(item.get(0)));
        }
        ((TextView)convertView.findViewById(R.id.date)).setText(String.valueOf(item.get(1)));
        ((TextView)convertView.findViewById(R.id.amount)).setText(String.format("%1$,3d", item.get(2)));
        ((TextView)convertView.findViewById(R.id.principal)).setText(String.format("%1$,3d", item.get(3)));
        ((TextView)convertView.findViewById(R.id.interest)).setText(String.format("%1$,3d", item.get(4)));
        ((TextView)convertView.findViewById(R.id.sum)).setText(String.format("%1$,3d", item.get(5)));

        return convertView;
    }
}
