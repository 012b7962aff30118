/*
 * Turns each Transaction in a list into one item_transaction row showing an ID, a description, a
 * signed amount and a status icon. The list goes straight to ArrayAdapter, and getView reads the
 * item at each position, inflating a row only when no recycled view is given.
 */
package com.renveza.robot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

public class TransactionAdapter extends ArrayAdapter<Transaction> {

    public TransactionAdapter(@NonNull Context context, List<Transaction> transactions) {
        super(context, 0, transactions);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Transaction trans = getItem(position);
        // A recycled row is reused as it is; every view below is set again, so no values from its
        // previous item remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_transaction, parent, false);
        }
        String dayExpirePlus = "";
        String strActionTransaction = "Mua";
        String strSymbol = "-";
        // An amount of zero or more is shown as "Nạp" with a "+" sign. A negative amount is shown
        // as "Mua" with a "-" sign and also gets the expire-date text.
        if(trans.getAmount() >= 0)
        {
            strActionTransaction = "Nạp";
            strSymbol = "+";
        }else{
            dayExpirePlus = " - Đến ngày: " + trans.getExpireDate() + " - ";
        }
        String providerName = " (" + trans.getMsg() + trans.getStatusTextExtend() + ")";

        TextView tvID = convertView.findViewById(R.id.tvID);
        TextView tvGiaoDich = convertView.findViewById(R.id.tvGiaoDich);
        TextView tvAmout = convertView.findViewById(R.id.tvAmout);
        ImageView imStatus = convertView.findViewById(R.id.imStatus);

        tvID.setText(trans.getId());
        StringBuilder sb = new StringBuilder();
        sb.append(strActionTransaction).append(": ").append(trans.getTransactionId()).append(dayExpirePlus).append(providerName);
        tvGiaoDich.setText(sb.toString());
        tvAmout.setText(strSymbol + trans.getAmountStr());

        // Status 0 shows the success icon, 6 the send icon, and any other value the fail icon.
        if(trans.getStatus() == 0)
        {
            imStatus.setImageResource(R.drawable.sucess);
        }else if(trans.getStatus() == 6){
            imStatus.setImageResource(R.drawable.send);
        }else
        {
            imStatus.setImageResource(R.drawable.fail);
        }


        return convertView;
    }
}
