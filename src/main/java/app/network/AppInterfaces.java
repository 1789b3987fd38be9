package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/** The device's network interfaces and its active connection, as the request code reads them. */
public class AppInterfaces {

    /** One network interface: its name, hardware address (null when it has none) and up flag. */
    public static class NetInterface {
        public String name;
        public byte[] address;
        public boolean up;
    }

    /** Every interface java.net reports; an empty list when they cannot be read. */
    public static ArrayList<NetInterface> getInterfaces() {
        ArrayList<NetInterface> list = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                NetInterface item = new NetInterface();
                item.name = ni.getName();
                item.address = ni.getHardwareAddress();
                item.up = ni.isUp();
                list.add(item);
            }
        } catch (Exception ignore) {
            // no interfaces readable: the list stays as far as it got
        }
        return list;
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The ConnectivityManager type (TYPE_MOBILE, TYPE_WIFI, ...) of the connected network, -1 when none. */
    public static byte getNetworkType(Context context) {
        NetworkInfo info = context == null ? null : activeNetwork(context);
        return info != null && info.isConnected() ? (byte) info.getType() : -1;
    }
}
