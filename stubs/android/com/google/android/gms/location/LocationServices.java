/*
 * Stand-in for Google Play services location (com.google.android.gms.location): not the real
 * library, which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
