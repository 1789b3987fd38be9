/*
 * Sets up the example app's SDK when its process starts: hands PushInitor a push start that
 * initializes PushSdk, initializes the provider, then installs the SDK with this app's channel and
 * id.
 */
package com.sylatec.example;

import android.app.Application;

import com.peltevio.sdk.push.PushSdk;
import com.sylatec.library.BaseSylaTecProvider;
import com.sylatec.library.BaseSylaTecPushInitor;
import com.sylatec.library.SylaTecSDK;
import com.sylatec.library.util.PushInitor;

/** The host app: hands in its push start, starts the SDK and installs it. */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the push start is already registered when the provider and install run.
        PushInitor.setSylaTecPushInitor(new BaseSylaTecPushInitor() {
            @Override
            public void initPush(Application application) {
                PushSdk.initSdk(1001, 2002, 0, "example-push-key");
            }
        });
        new BaseSylaTecProvider().init(this);
        SylaTecSDK.install(this, 3, "example-channel", false, "example-app", 1, 7);
    }
}
