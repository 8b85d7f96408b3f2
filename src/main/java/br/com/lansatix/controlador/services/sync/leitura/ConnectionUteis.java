/*
 * Finds this device's IPv4 address and converts it between dotted text and a packed int that holds
 * the first octet in the high byte; getIpString chains getIp and parseIp(int).
 */
package br.com.lansatix.controlador.services.sync.leitura;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class ConnectionUteis {

    /**
     * Holds the value most recently returned by getIp.
     */
    private static int lastIp;

    /**
     * Calls the hidden WifiManager method isWifiApEnabled by reflection; any failure, including a
     * missing method, gives false.
     */
    private static boolean isSharingWiFi(WifiManager wifimanager) {
        try {
            Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifimanager);
        }
        catch (Throwable ignored) {}
        return false;
    }

    public static String getIpString(Context context) {

        return parseIp(getIp(context));

    }

    /**
     * Keeps the last site-local IPv4 address found on an up, non-loopback, non-virtual interface,
     * packed by parseIp(String). If none is found it falls back to WifiManager's int, with its byte
     * order reversed to match. The result is also stored in lastIp.
     */
    public static int getIp(Context context) {
        // Any exception while walking the interfaces is swallowed and keeps whatever was found so
        // far; 0 means nothing was found and triggers the WifiManager fallback.
        int ip = 0;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (intf.isLoopback() || intf.isVirtual() || !intf.isUp())
                    continue;

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements();) {

                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (inetAddress.isSiteLocalAddress()) {

                        // Accepts only four-byte addresses, so site-local IPv6 addresses are
                        // skipped.
                        if(inetAddress.getAddress().length == 4) {
                            ip = parseIp(inetAddress.getHostAddress());

                        }

                    }

                }
            }

        } catch (Exception ex) {
        }

        if (ip == 0) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WifiManager reports the address low byte first, so reversing the bytes puts the
            // first octet in the high byte, as parseIp(String) does.
            ip = Integer.reverseBytes(wm.getConnectionInfo().getIpAddress());

        }

        lastIp = ip;
        return ip;
    }

    public static int parseIp(String ip) {
        String[] arr = ip.split(Pattern.quote("."));
        int result = 0;
        for (String str : arr) {
            result = result << 8 | Integer.parseInt(str);
        }
        return result;
    }

    public static String parseIp(int ip) {

        // toByteArray returns the shortest two's-complement form: 0xC0A8010A gives four bytes, but
        // 0 gives one byte, so getByAddress throws and the method returns null.
        byte[] bytes = BigInteger.valueOf(ip).toByteArray();
        try {
            InetAddress address = InetAddress.getByAddress(bytes);
            return address.getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
