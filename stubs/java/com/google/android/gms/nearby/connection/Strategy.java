// Stand-in for Google Nearby Connections (not served by any registry): the topology that
// advertisers and discoverers must share to find each other.
package com.google.android.gms.nearby.connection;

public final class Strategy {

    public static final Strategy P2P_CLUSTER = new Strategy();

    public static final Strategy P2P_STAR = new Strategy();

    private Strategy() {
    }
}
