// Stand-in for Google Nearby Connections (not served by any registry): the outcome
// given to onConnectionResult; status code 0 means connected.
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

public final class ConnectionResolution {

    private final Status status;

    ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
