/*
 * Shows the payment options as a RecyclerView list, one row per option with its name and icon, and
 * reports a tapped row's position to the listener. The adapter keeps the caller's list reference,
 * so the listener can read the same list by that position. The row count is the list size.
 */
package com.lorsalix.sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UpiAppListAdapter extends RecyclerView.Adapter<UpiAppListAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is not copied, so the caller and the adapter share
     * one list.
     */
    List<PaymentOptions> paymentOptions = new ArrayList<>();
    private UpiAppListAdapterListener upiAppListAdapterListener;

    public UpiAppListAdapter(List<PaymentOptions> paymentOptions, UpiAppListAdapterListener upiAppListAdapterListener) {
        this.paymentOptions = paymentOptions;
        this.upiAppListAdapterListener = upiAppListAdapterListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.item_text_view);
            imageView = v.findViewById(R.id.item_image_view);
        }
    }

    @Override
    public UpiAppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View rowView = inflater.inflate(R.layout.gk_item_upiapps, parent, false);

        // Return a new holder instance
        return new UpiAppListAdapter.ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(UpiAppListAdapter.ViewHolder holder, int position) {
        holder.textView.setText(paymentOptions.get(position).getName());
        holder.imageView.setImageResource(paymentOptions.get(position).getImg());
        // The position is captured when the row is bound and passed on unchanged; LorsaLixActivity
        // uses it to index its own paymentOptions.
        holder.itemView.setOnClickListener(view -> {
                upiAppListAdapterListener.onUpiAppClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return paymentOptions.size();
    }

    /**
     * Implemented by LorsaLixActivity, which starts a UPI payment for the tapped row.
     */
    public interface UpiAppListAdapterListener {
        void onUpiAppClick(int position);
    }
}
