/*
 * Lists payment methods as radio rows, with the checked row chosen from outside. A tap only
 * reports the row's position to PaymentOptionListener. The adapter changes its mark only through
 * setSelectedPosition, after which the caller must redraw the rows.
 */
package com.teldetra.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.teldetra.android.R;
import com.teldetra.android.custom.TextViewPrimary;
import com.teldetra.android.models.OrderInfo;

import java.lang.ref.WeakReference;

public class PaymentOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private OrderInfo orderInfo;
    private WeakReference<Activity> activity;
    private PaymentOptionListener listener;
    /**
     * Labels are indexed by adapter position. Cash on delivery comes last, so it can be dropped
     * just by shortening the count.
     */
    private static String[] paymentOptions = new String[]{"CREDIT/DEBIT CARD", "WALLETS", "NET BANKING", "CASH ON DELIVERY"};
    /**
     * The value 10 matches no row, since there are at most four, so no row is checked until
     * setSelectedPosition is called.
     */
    private Integer selectedPosition = 10;

    public PaymentOptionAdapter(Activity activity, OrderInfo orderInfo, PaymentOptionListener listener) {
        this.activity = new WeakReference<>(activity);
        this.orderInfo = orderInfo;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_paymentoption_items, viewGroup, false);
        return new PaymentOptionViewHolder(v);
    }

    /**
     * Stores the index only and redraws nothing.
     */
    public void setSelectedPosition(Integer selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PaymentOptionViewHolder holder = (PaymentOptionViewHolder) viewHolder;
        // The position never passes 3, because getItemCount returns at most 4, so the array index
        // stays in range.
        holder.optionName.setText(paymentOptions[viewHolder.getAdapterPosition()]);
        if(viewHolder.getAdapterPosition() == (selectedPosition)){
            holder.radioButton.setChecked(true);
        }else{
            holder.radioButton.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound.
                listener.onOptionSelected(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // cash on delivery is the last option and only listed when available
        return orderInfo.getOrder().isCod_available()? 4 : 3;
    }

    public static class PaymentOptionViewHolder extends RecyclerView.ViewHolder{
        private RadioButton radioButton;
        private TextViewPrimary optionName, optionText;

        public PaymentOptionViewHolder(View v) {
            super(v);
            radioButton = (RadioButton) v.findViewById(R.id.rbOption);
            optionName = (TextViewPrimary) v.findViewById(R.id.tvOptionName);
            optionText = (TextViewPrimary) v.findViewById(R.id.tvOptionTxt);
        }
    }

    public interface PaymentOptionListener {
        void onOptionSelected(Integer optionId);
    }
}
