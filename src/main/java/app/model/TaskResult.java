package app.model;

import java.util.Map;

/**
 * What a task sends: its result and, optionally, string parameters.
 */
public class TaskResult {

    private final Object result;
    private final Map<String, String> params;

    public TaskResult(final Object result, final Map<String, String> params) {
        this.result = result;
        this.params = params;
    }

    public Object getResult() {
        return result;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
