// Stand-in for the vendor's core-service library (an outside SDK). Nothing in the project reads
// from it; init keeps the application and logs that the core service started.
package org.homeplanet.coreservice;

import android.app.Application;
import android.util.Log;

public final class CoreServiceProvider {

    private static volatile Application application;

    private CoreServiceProvider() {
    }

    public static void init(Application app) {
        application = app;
        Log.i("CoreService", "init " + app.getPackageName());
    }
}
