/*
 * Answers connection questions about the device's active network. Each public check goes through
 * getActiveNetworkInfo, and when that returns null, because there is no connectivity service or no
 * active network, every check answers false.
 */
package nz.co.meldavia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state checks on the active network.
 */
public final class JSANetworkUtil {

    private JSANetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is unavailable, so callers need only the one null check.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * Whether the active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the active network is connected and fast: Wi-Fi, ethernet, or a 3.5G-or-better mobile network.
     */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing or disconnected network returns false before its type is examined.
        if (info == null || !info.isConnected()) return false;
        switch (info.getType()) {
            // Wi-Fi, ethernet and WiMAX count as fast whatever their actual speed.
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_WIMAX:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                // For mobile networks the subtype decides. For example, HSPA or LTE gives true,
                // while UMTS, EDGE or an unknown subtype falls to default and gives false.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return true;
                    default:
                        return false;
                }
            // Any other network type, such as Bluetooth or VPN, counts as not fast.
            default:
                return false;
        }
    }
}
