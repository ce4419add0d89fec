// Stand-in for the Flutter engine's messenger: no codec; looking a handler up by channel name
// stands for the Dart side, which calls it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    public void setMessageHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /**
     * Flutter's messenger has no such lookup; it only sends and receives.
     */
    public Object getMessageHandler(String channel) {
        return handlers.get(channel);
    }
}
