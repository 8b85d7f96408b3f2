// Stand-in for Google Nearby Connections (not served by any registry): what
// onConnectionInitiated tells about the connection being set up. The app reads none of it.
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {

    ConnectionInfo() {
    }
}
