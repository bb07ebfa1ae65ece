/*
 * Stand-in for Google Play services base (com.google.android.gms.common): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
