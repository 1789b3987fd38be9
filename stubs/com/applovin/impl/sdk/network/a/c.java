// Stand-in for the ad SDK's request callback (an outside SDK): a(response, status) on success,
// a(status) on failure.
package com.applovin.impl.sdk.network.a;

public interface c<T> {

    void a(T response, int statusCode);

    void a(int statusCode);
}
