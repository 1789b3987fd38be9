package app.message;

import android.util.Log;

import com.peltevio.sdk.push.model.PushItem;
import com.peltevio.sdk.push.model.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a push message from an FCM data map: "id" (the message id), "container" and "items", a
 * JSON array of objects with type, display_type, title, summary, content, url, image_url, icon_url
 * and priority.
 */
public class PushMessageParser {
    private static final String TAG = "PushMessageParser";

    /**
     * @return the message, or null when the map holds no readable "items" array
     */
    public static PushMessage parse(Map<String, String> data, long sendTime) {
        String itemsJson = data.get("items");
        if (itemsJson == null) {
            return null;
        }
        List<PushItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(itemsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                items.add(new PushItem(o.optInt("type"), o.optInt("display_type"), o.optString("title", null),
                        o.optString("summary", null), o.optString("content", null), o.optString("url", null),
                        o.optString("image_url", null), o.optString("icon_url", null), o.optInt("priority")));
            }
        } catch (JSONException e) {
            Log.w(TAG, "unreadable push items", e);
            return null;
        }
        return new PushMessage(data.get("id"), data.get("container"), sendTime, items);
    }
}
