// Stand-in for TrueTime (com.instacart.library.truetime, not served by any registry): a clock
// corrected by NTP once it has been initialized. Nothing here reaches a time server and nothing
// initializes it, so isInitialized() stays false and callers use the device clock.
package com.instacart.library.truetime;

import java.util.Date;

public class TrueTime {

    public static boolean isInitialized() {
        return false;
    }

    public static Date now() {
        return new Date();
    }
}
