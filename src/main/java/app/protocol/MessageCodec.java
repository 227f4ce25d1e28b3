package app.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.model.PrintConfig2;

/**
 * The JSON codec of the server's pushed messages. parseMessage reads the message's timestamp (its
 * id for dropping repeats) and keeps its entries as the JSON objects they are.
 */
public class MessageCodec {
    public static PrintConfig2 parseMessage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        PrintConfig2 config = new PrintConfig2();
        config.timestamp = message.optLong("timestamp");
        config.entries = new ArrayList<>();
        JSONArray entries = message.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            config.entries.add(entries.get(i));
        }
        return config;
    }
}
