/*
 * Defines the callback that receives a push event code together with a Bundle of extras for
 * logging.
 */
package com.peltevio.sdk.push;

import android.os.Bundle;

import androidx.annotation.Keep;

public interface IPushAlexLogger {

    @Keep
    void log(int type, Bundle extra);
}
