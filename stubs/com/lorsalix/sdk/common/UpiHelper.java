package com.lorsalix.sdk.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.lorsalix.sdk.PaymentOptions;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the checkout SDK's UpiHelper: finds the installed UPI apps and names them. */
public class UpiHelper {
    public static String getUpiAppName(String pkg) {
        PaymentOptions.PayFrom app = PaymentOptions.PayFrom.of(pkg);
        return app == PaymentOptions.PayFrom.OTHER ? pkg : app.appName;
    }

    /** The apps that open upi:// links, limited to the merchant's list when it names any. */
    public static ArrayList<PaymentOptions> getPaymentOptions(PackageManager pm, List<String> uapp) {
        ArrayList<PaymentOptions> options = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
            String pkg = info.activityInfo.packageName;
            if (seen.contains(pkg) || (uapp != null && !uapp.isEmpty() && !uapp.contains(pkg))) continue;
            seen.add(pkg);
            PaymentOptions.PayFrom app = PaymentOptions.PayFrom.of(pkg);
            String name = app == PaymentOptions.PayFrom.OTHER ? String.valueOf(info.loadLabel(pm)) : app.appName;
            options.add(new PaymentOptions(name, android.R.drawable.sym_def_app_icon, pkg, app));
        }
        return options;
    }
}
