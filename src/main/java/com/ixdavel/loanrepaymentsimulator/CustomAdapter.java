/*
 * Shows each PaymentRank as a payment_rank row whose two TextViews get getMoneyFrom and
 * getMoneyForPay, turned into strings and passed through NumberFormat.makeNumber. The inflater
 * fetched in the constructor serves every getView call.
 */
package com.ixdavel.loanrepaymentsimulator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<PaymentRank> {
    private LayoutInflater layoutInflater;

    public CustomAdapter(Context context, int resource, List<PaymentRank> objects) {
        super(context, resource, objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //一番重要なメソッド
        PaymentRank item = getItem(position);

        //convertView は Adapterに表示されるViewの一部
        if(convertView == null){
            // A row is inflated only when no recycled one is given, and both fields are set on
            // every call, so a reused row keeps no stale text.
            convertView = layoutInflater.inflate(R.layout.payment_rank, null);
        }

        ((TextView)convertView.findViewById(R.id.paymentRankFrom)).setText(new NumberFormat().makeNumber(String.valueOf(item.getMoneyFrom())));
        ((TextView)convertView.findViewById(R.id.paymentRankFor)).setText(new NumberFormat().makeNumber(String.valueOf(item.getMoneyForPay())));

        return convertView;
    }
}
