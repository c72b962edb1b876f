package com.talvevik.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvevik.R;
import com.talvevik.util.Constant;
import com.talvevik.util.RestApi;
import com.talvevik.util.RestApiCall;
import com.talvevik.util.RestApiSRCM;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application class: keeps the server settings and builds the Retrofit adaptors.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any call to setting(). Until then instance is null and setting() would
        // throw.
        instance = this;
        Constant.URL_HEADER = getString(R.string.url_header);
    }

    /**
     * Reads a setting from the preferences, falling back to the default string resource.
     */
    public static String setting(String key, int defaultResId) {
        SharedPreferences settings = instance.getSharedPreferences(RestApiCall.PREFS_NAME, Context.MODE_PRIVATE);
        // A stored value wins. The resource string is used only when the key is absent.
        return settings.getString(key, instance.getString(defaultResId));
    }

    public RestApi createRestAdaptorForGingerbox() {
        return buildRetrofit(Constant.URL_HEADER).create(RestApi.class);
    }

    public RestApiSRCM createRestAdaptorForSRCM() {
        return buildRetrofit(setting("SRCM_URL", R.string.srcm_url)).create(RestApiSRCM.class);
    }

    private Retrofit buildRetrofit(String baseUrl) {
        // Lenient parsing accepts JSON that strict Gson rejects.
        Gson gson = new GsonBuilder().setLenient().create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
