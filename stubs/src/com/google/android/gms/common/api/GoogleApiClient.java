// Stand-in for Google Play services: the type of a field the capture screen declares but never uses.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
