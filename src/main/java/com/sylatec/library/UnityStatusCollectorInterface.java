package com.sylatec.library;

import java.util.HashMap;

/** Lets the game add its own key/value pairs to the analytics status bundle. */
public interface UnityStatusCollectorInterface {
    void onCollectStatus(HashMap<String, String> keyValues);
}
