/*
 * Static helpers that read the device's network interfaces through java.net.NetworkInterface: the
 * first non-loopback address of a chosen IP family, an interface's hardware address as
 * colon-separated hex, and whether any of four fixed interface names is up. Each call enumerates
 * the interfaces afresh, and the helpers share no state. The two address helpers swallow any
 * exception and return an empty string.
 */
package app.font;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            for (Iterator<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); networkInterfaces.hasNext(); ) {
                NetworkInterface intf = networkInterfaces.next();
                for (Iterator<InetAddress> inetAddresses = Collections.list(intf.getInetAddresses()).iterator(); inetAddresses.hasNext(); ) {
                    InetAddress inetAddress = inetAddresses.next();
                    if (!inetAddress.isLoopbackAddress()) {
                        String sAddr = inetAddress.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else if (!isIPv4) {
                            // IPv6 text may carry a '%' zone suffix, which is cut off before
                            // upper-casing, so "fe80::1%wlan0" becomes "FE80::1".
                            int delim = sAddr.indexOf('%');
                            return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached both when nothing matches and when enumeration throws, so callers get "" in
        // either case.
        return "";
    }

    /**
     * A null name takes the first enumerated interface, otherwise the first whose name matches
     * ignoring case. If that interface has no hardware address, "" is returned at once and later
     * interfaces are not tried.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // %02X on a byte treats it as unsigned, so -1 is written as "FF" and 10 as
                    // "0A", each followed by ':'.
                    buf.append(String.format("%02X:", aMac));
                }
                // Drops the trailing ':', so six bytes give a 17-character string such as
                // "00:1A:2B:3C:4D:5E". An empty array leaves the buffer empty and returns "".
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "";

    }


    /**
     * Collects the names of interfaces that report isUp, then checks them against four fixed
     * names. If enumeration throws, the trace is printed and whatever was collected before the
     * failure is still checked, so an early failure yields false.
     */
    public static boolean hasVpnInterface() {
        final List<String> activeInterfaces = new ArrayList<>();

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {

                if (intf.isUp()){
                    activeInterfaces.add(intf.getName());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return activeInterfaces.contains("tun0")
                || activeInterfaces.contains("ppp0")
                || activeInterfaces.contains("tun1")
                || activeInterfaces.contains("ppp1");
    }
}
