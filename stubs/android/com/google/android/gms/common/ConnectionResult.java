/*
 * Stand-in for Google Play services base (com.google.android.gms.common): not the real library,
 * which needs the Play services app. Only the members the app calls, with the real names.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    ConnectionResult() {
    }
}
