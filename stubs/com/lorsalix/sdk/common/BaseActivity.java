package com.lorsalix.sdk.common;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.lorsalix.sdk.api.AnalyticsApiService;
import com.lorsalix.sdk.api.ApiService;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Stand-in for the checkout SDK's BaseActivity: a screen with its layout, services and fragments. */
public class BaseActivity extends AppCompatActivity {
    private CompositionRoot root;

    public BaseActivity(int layoutRes) {
        super(layoutRes);
    }

    public CompositionRoot getActivityCompositionRoot() {
        if (root == null) root = new CompositionRoot(this);
        return root;
    }

    public void addFragment(int containerId, Class<? extends Fragment> fragment, String tag, Bundle args) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, args, tag).commit();
    }

    /** Hands out the SDK's services and the activity they serve. */
    public static class CompositionRoot {
        /**
         * The SDK's server, for both environments here. With the system property store.backend
         * set (e.g. http://127.0.0.1:8080/), https://HOST/path goes to store.backend + HOST/path.
         */
        static final String HOST = "https://checkout.lorsalix.example/";

        private final AppCompatActivity activity;

        CompositionRoot(AppCompatActivity activity) {
            this.activity = activity;
        }

        public AppCompatActivity getActivity() {
            return activity;
        }

        public ApiService getApiService(Boolean isProduction) {
            return retrofit().create(ApiService.class);
        }

        public AnalyticsApiService getAnalyticsApiService(Boolean isProduction) {
            return retrofit().create(AnalyticsApiService.class);
        }

        private static Retrofit retrofit() {
            String backend = System.getProperty("store.backend");
            String base = backend == null ? HOST : backend.replaceAll("/+$", "") + "/" + HOST.substring("https://".length());
            return new Retrofit.Builder().baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }
}
