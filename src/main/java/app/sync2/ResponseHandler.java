/*
 * Reads the whole answer body into memory and wraps that byte array, without a copy, in a
 * ByteBuffer for the subclass's parseMessage, whose return becomes the Result value; a missing
 * body fails as an IOException.
 */
package app.sync2;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.http.Result;
import app.parser.ResponseParser;
import app.request.AttributeRequest;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Hands the body of an attribute sync answer to parseMessage as a ByteBuffer. */
public abstract class ResponseHandler extends ResponseParser<Object> {

    protected final Context context;
    /**
     * What started the sync, kept for subclasses to read.
     */
    protected final SyncTask.Trigger trigger;

    public ResponseHandler(Context context, SyncTask.Trigger trigger) {
        this.context = context;
        this.trigger = trigger;
    }

    /**
     * The request stored through setRequest, null if none was set.
     */
    public AttributeRequest attributeRequest() {
        return getRequest();
    }

    public abstract Object parseMessage(ByteBuffer data) throws IOException;

    @Override
    public Result<Object> parse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("no body");
        }
        return new Result<>(parseMessage(ByteBuffer.wrap(body.bytes())));
    }
}
