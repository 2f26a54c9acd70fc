/*
 * Callback contracts for routing method-named JSON messages and whiteboard data.
 */
package room;

import org.json.JSONObject;

public interface MessageHandler {
    boolean handle(String method, JSONObject data);

    interface WhiteBoardListener {
        void onWhiteBoardDataReceived(JSONObject data);
    }
}
