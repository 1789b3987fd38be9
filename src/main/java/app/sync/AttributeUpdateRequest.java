package app.sync;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import app.request.AttributeRequest;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POSTs the stored module versions, as a JSON object {"module": version, ...}, to the attribute URL. */
public class AttributeUpdateRequest extends AttributeRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String url;
    /** The module versions this install holds, by module name. */
    public final Map<String, Integer> counts;

    public AttributeUpdateRequest(String url, Map<String, Integer> counts) {
        this.url = url;
        this.counts = counts;
    }

    @Override
    public HttpUrl getUrl() {
        return HttpUrl.get(url);
    }

    @Override
    public void fillRequest(Request.Builder builder) throws IOException {
        builder.post(RequestBody.create(new JSONObject(counts).toString(), JSON));
    }
}
