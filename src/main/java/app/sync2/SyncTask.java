package app.sync2;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DbManager;
import app.http.HttpCall;
import app.http.Result;
import app.sync.AttributeUpdateRequest;
import app.sync.PushMessageHandler;
import org.cloud.library.data.model.ModuleRecord;

/**
 * One attribute sync: sends the stored module versions to the attribute URL and hands the answer
 * to PushMessageHandler, which saves it.
 */
public final class SyncTask {

    /** What started a sync; reported with its events. */
    public enum Trigger {
        INIT
    }

    private final Context context;
    private final String url;
    private final Trigger trigger;

    public SyncTask(Context context, String url, Trigger trigger) {
        this.context = context;
        this.url = url;
        this.trigger = trigger;
    }

    /** Runs on the calling thread; the result's value is true when a message was applied. */
    public Result<Object> run() {
        Map<String, Integer> counts = new HashMap<>();
        List<ModuleRecord> modules = DbManager.getEntries();
        for (ModuleRecord module : modules) {
            counts.put(module.name, module.version);
        }
        AttributeUpdateRequest request = new AttributeUpdateRequest(url, counts);
        return new HttpCall<>(context, request, new PushMessageHandler(context, trigger)).execute();
    }
}
