// Stand-in for Google Nearby Connections (not served by any registry): the entry point. Each
// Context stands for one device and gets its own ConnectionsClient; see ConnectionsClient for how
// the clients of one process reach each other.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class Nearby {

    private static final Map<Context, ConnectionsClient> CLIENTS = new WeakHashMap<>();

    private Nearby() {
    }

    public static synchronized ConnectionsClient getConnectionsClient(Context context) {
        ConnectionsClient client = CLIENTS.get(context);
        if (client == null) {
            client = new ConnectionsClient();
            CLIENTS.put(context, client);
        }
        return client;
    }
}
