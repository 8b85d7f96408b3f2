// Stand-in for Google Nearby Connections (not served by any registry): events of a
// connection, delivered on the main thread.
package com.google.android.gms.nearby.connection;

public abstract class ConnectionLifecycleCallback {

    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    public abstract void onDisconnected(String endpointId);
}
