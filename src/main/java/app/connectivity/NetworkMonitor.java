package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.core.AppContext;
import okhttp3.ConnectionPool;

/**
 * 网络切换时清空已登记连接池中的连接（旧网络上的连接不再可用），并保存"强制 HTTP"开关。
 */
public class NetworkMonitor {

    private static final Set<ConnectionPool> pools =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<ConnectionPool, Boolean>()));

    private static BroadcastReceiver receiver;

    private static volatile boolean forceHttp;

    /**
     * Registers the pool (once; repeats are ignored). The connectivity receiver goes on the
     * application context of AppContext the first time one is there.
     */
    public static void register(ConnectionPool pool) {
        pools.add(pool);
        synchronized (NetworkMonitor.class) {
            Context context = AppContext.getInstance();
            if (receiver != null || context == null) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The sticky broadcast delivered on registration is the current state, no change.
                    if (!isInitialStickyBroadcast()) {
                        evictAll();
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    static void evictAll() {
        synchronized (pools) {
            for (ConnectionPool pool : pools) {
                pool.evictAll();
            }
        }
    }

    /**
     * When on, HttpCall sends https URLs as http from the next request on.
     */
    public static boolean isForceHttp() {
        return forceHttp;
    }

    public static void setForceHttp(boolean force) {
        forceHttp = force;
    }
}
