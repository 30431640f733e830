package com.lorsalix.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

/**
 * Stand-in for the checkout SDK's UpiFragment: shows the payment_options UPI apps in the hosting
 * activity's list (upi_app_list); a tap goes to the activity's onUpiAppClick. With no app
 * installed it says so while the order is polled.
 */
public class UpiFragment extends Fragment {
    public static final String TAG = "UpiFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = requireActivity();
        ArrayList<PaymentOptions> options = requireArguments().getParcelableArrayList("payment_options");
        RecyclerView list = activity.findViewById(R.id.upi_app_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new UpiAppListAdapter(options, (UpiAppListAdapter.UpiAppListAdapterListener) activity));
        list.setVisibility(View.VISIBLE);
        TextView select = activity.findViewById(R.id.select_any_app);
        if (options.isEmpty()) select.setText("No UPI app found. Waiting for the payment…");
        select.setVisibility(View.VISIBLE);
        return null;
    }
}
