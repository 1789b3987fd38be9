package app.launcher;

import android.app.Application;

import app.adjust.AdjustStarter;

/** Starts the platform services that no other part of init starts. */
public final class ModelLauncher {

    private ModelLauncher() {
    }

    public static void start(Application application) {
        AdjustStarter.start();
    }
}
