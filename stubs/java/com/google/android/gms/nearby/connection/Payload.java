// Stand-in for Google Nearby Connections (not served by any registry): the data sent
// to a connected endpoint. Only byte payloads exist here.
package com.google.android.gms.nearby.connection;

public final class Payload {

    private final byte[] bytes;

    private Payload(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(bytes);
    }

    public int getType() {
        return Type.BYTES;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public static final class Type {

        public static final int BYTES = 1;

        private Type() {
        }
    }
}
