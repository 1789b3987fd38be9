package app.connectivity;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记住每个域名最近一次成功解析的地址，系统解析失败时作为后备。只在内存中。
 */
public class DnsLookup {

    private static final ConcurrentHashMap<String, List<InetAddress>> lastAnswers = new ConcurrentHashMap<>();

    /**
     * Keeps a non-empty answer under the looked-up host and the host the call asked for (HttpCall
     * passes one name twice), and returns the answer unchanged.
     */
    public static List<InetAddress> resolve(String host, String requestHost, List<InetAddress> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            lastAnswers.put(host, addresses);
            lastAnswers.put(requestHost, addresses);
        }
        return addresses;
    }

    /**
     * The last answer kept for host, or null.
     */
    public static List<InetAddress> lookupFallback(String host) {
        return lastAnswers.get(host);
    }
}
