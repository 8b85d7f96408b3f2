// Stand-in for Google Nearby Connections (not served by any registry): progress of a
// transfer. Byte payloads arrive whole here, so no update is ever sent.
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {

    private PayloadTransferUpdate() {
    }
}
