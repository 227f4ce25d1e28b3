package app.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.model.PrintConfig2;
import app.model.PrintItem;
import app.model.PrintPage;

/**
 * The JSON codec of the server's pushed messages and of the app's answers. A message is
 * {"timestamp": its id for dropping repeats, "entries": [...]}; an entry with "items" is a print
 * (PrintConfig2.ItemGroup of PrintItems {"label", "index"}); any other entry stays the JSON
 * object it is (a notice {"type", "time", "content"} or a file push {"url"}).
 */
public class MessageCodec {
    public static PrintConfig2 parseMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        PrintConfig2 config = new PrintConfig2();
        config.timestamp = message.optLong("timestamp");
        config.entries = new ArrayList<>();
        JSONArray entries = message.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            Object entry = entries.get(i);
            JSONArray items = entry instanceof JSONObject ? ((JSONObject) entry).optJSONArray("items") : null;
            if (items != null) {
                PrintConfig2.ItemGroup group = new PrintConfig2.ItemGroup();
                group.title = ((JSONObject) entry).optString("title", null);
                group.items = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject object = items.getJSONObject(j);
                    PrintItem item = new PrintItem();
                    item.label = object.optString("label");
                    item.index = object.optInt("index");
                    group.items.add(item);
                }
                entry = group;
            }
            config.entries.add(entry);
        }
        return config;
    }

    /**
     * {"label", "size", "extras": [{"name", "count", "path", "type", "value"}]}, leaving out unset
     * texts.
     */
    public static String encodeResponse(PrintPage page) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("label", page.label);
        object.put("size", page.size);
        JSONArray extras = new JSONArray();
        for (int i = 0; page.extras != null && i < page.extras.size(); i++) {
            Object extra = page.extras.get(i);
            if (extra instanceof PrintPage.PageDetail) {
                PrintPage.PageDetail detail = (PrintPage.PageDetail) extra;
                extra = new JSONObject().put("name", detail.name).put("count", detail.count)
                        .put("path", detail.path).put("type", detail.type).put("value", detail.value);
            }
            extras.put(extra);
        }
        object.put("extras", extras);
        return object.toString();
    }
}
