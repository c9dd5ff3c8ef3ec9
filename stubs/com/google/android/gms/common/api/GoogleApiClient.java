// Stand-in for the Google API client that sign-in goes through; no account is remembered here,
// so clearing the default account only reconnects.
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean mConnected;

    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void clearDefaultAccountAndReconnect() {
        connect();
    }
}
