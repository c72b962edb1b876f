// Stand-in for Google Play services' push messaging (com.google.android.gms:play-services-gcm), which is
// not available; compiled into the app. Only the scope the app asks InstanceID for a token with.
package com.google.android.gms.gcm;

/**
 * Unlike the library class, this stub has no getInstance or messaging methods; it only holds the
 * scope constant.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
