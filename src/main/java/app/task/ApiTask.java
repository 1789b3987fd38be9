/*
 * Runs one API call per task: prepareResult supplies a result, and when it is non-null a payload
 * built from it is posted, with the reply sent to handleResponse on success or to handleError with
 * the status code on failure. A null result goes to handleEmptyResult instead, so subclasses
 * supply all three hooks.
 */
package app.task;

import java.util.Map;

import org.json.JSONObject;

import app.model.TaskResult;
import app.settings.SettingKeys;

import com.applovin.impl.sdk.l;
import com.applovin.impl.sdk.network.a.c;
import com.applovin.impl.sdk.utils.i;

public abstract class ApiTask extends NetworkTask {

    protected ApiTask(String taskName, l sdk) {
        super(taskName, sdk);
    }

    protected abstract TaskResult prepareResult();

    protected abstract void handleResponse(JSONObject response);

    protected abstract void handleEmptyResult();

    @Override
    protected int getTimeoutMillis() {
        return sdk.a(SettingKeys.TASK_TIMEOUT_MILLIS).intValue();
    }

    @Override
    public void run() {
        TaskResult result = prepareResult();

        // A null result skips the network call entirely, so no payload is built and neither
        // callback runs.
        if (result != null) {
            post(buildPayload(result), new c<JSONObject>() {
                @Override
                public void a(JSONObject response, int statusCode) {
                    handleResponse(response);
                }

                @Override
                public void a(int statusCode) {
                    ApiTask.this.handleError(statusCode);
                }
            });
        } else {
            handleEmptyResult();
        }
    }

    /**
     * Starts from the base payload and adds the result under the result key.
     */
    private JSONObject buildPayload(TaskResult result) {
        JSONObject payload = getPayloadBase();
        i.a(payload, "result", result.getResult(), sdk);
        Map<String, String> params = result.getParams();
        // The params entry is added only when the result carries a map, so a result without params
        // sends only the base fields and result.
        if (params != null) {
            i.a(payload, "params", new JSONObject(params), sdk);
        }
        return payload;
    }
}
