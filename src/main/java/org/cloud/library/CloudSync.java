package org.cloud.library;

import android.content.Context;

import app.catalog.ExperimentCenter;
import app.core.AppContext;
import app.db.DbManager;
import app.sync2.FileSyncTask;
import app.sync2.SyncConstants;
import app.sync2.SyncTask;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;

/** Starts the cloud part: the store, the experiments, then the attribute and file sync. */
public final class CloudSync {

    /** Told the name of a module whose attributes changed, or of a file that changed. */
    public interface FileUpdateListener {
        void onCloudFileUpdated(String name);
    }

    private CloudSync() {
    }

    /** Opens the store and starts the experiments here; both syncs run in the background. */
    public static void init(final CloudSyncConfig config) {
        DbManager.initialize();
        ExperimentCenter.INSTANCE.init();
        final Context context = AppContext.getContext();
        BuildersKt.launch(GlobalScope.INSTANCE, SyncConstants.scope, CoroutineStart.DEFAULT,
                (scope, continuation) -> {
                    String attributeUrl = config.getAttributeSyncUrl();
                    if (attributeUrl != null) {
                        new SyncTask(context, attributeUrl, SyncTask.Trigger.INIT).run();
                    }
                    String fileUrl = config.getFileSyncUrl();
                    if (fileUrl != null) {
                        new FileSyncTask(context, fileUrl).run();
                    }
                    return Unit.INSTANCE;
                });
    }
}
