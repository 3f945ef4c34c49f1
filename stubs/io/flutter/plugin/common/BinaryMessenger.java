// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served by any registry we reach).
// No codec and no threads: it keeps the handlers set on each channel, lets the Dart side be played
// (call a method, listen on an event channel) and records every message the platform sends to Dart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    /** One message the platform sent to Dart: a method call, or an event (kind "event", "error", "endOfStream"). */
    public static final class ToDart {
        public final String channel;
        public final String kind;
        public final Object value;

        ToDart(String channel, String kind, Object value) {
            this.channel = channel;
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            return channel + " " + kind + " " + value;
        }
    }

    /** Every message sent to Dart by any engine, in order; the player reads and clears it. */
    public static final List<ToDart> received = new ArrayList<>();

    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    static void toDart(String channel, String kind, Object value) {
        received.add(new ToDart(channel, kind, value));
    }

    /** Plays Dart's side of a method call; a channel with no handler answers notImplemented. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** Plays Dart's side of listening on an event channel; events land in {@link #received}. */
    public boolean listenFromDart(final String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return false;
        handler.onListen(arguments, new EventChannel.EventSink() {
            @Override public void success(Object event) { toDart(channel, "event", event); }
            @Override public void error(String code, String message, Object details) {
                toDart(channel, "error", code + ": " + message);
            }
            @Override public void endOfStream() { toDart(channel, "endOfStream", null); }
        });
        return true;
    }
}
