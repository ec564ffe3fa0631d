package vellerel.kaviarasu.songs;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network, from its network interfaces, so that no Context is
 * needed.
 */
final class ConnectivityCheck {
    private ConnectivityCheck() {
    }

    /** Some interface is up. The loopback counts, since a server on this device can be reached. */
    static boolean isAvailable() {
        return hasInterfaceUp(true);
    }

    /** Some interface other than the loopback is up. */
    static boolean isConnected() {
        return hasInterfaceUp(false);
    }

    private static boolean hasInterfaceUp(boolean loopbackCounts) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return false;
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && (loopbackCounts || !networkInterface.isLoopback())) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // The interfaces cannot be listed, which counts as no network.
        }
        return false;
    }
}
