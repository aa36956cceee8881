package app.navigation;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's own IP address, sent with login and token requests.
 */
public final class IpAddressHelper {
    private IpAddressHelper() {
    }

    /**
     * The first non-loopback address of any network interface: an IPv4 address when useIPv4 is
     * true, otherwise an IPv6 address (upper case, without the zone suffix). "" when there is
     * none or the interfaces can't be read.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    String host = address.getHostAddress();
                    if (host == null) continue;
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4) {
                        if (isIPv4) return host;
                    } else if (!isIPv4) {
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception ignored) {
            // No readable interface: no address.
        }
        return "";
    }
}
