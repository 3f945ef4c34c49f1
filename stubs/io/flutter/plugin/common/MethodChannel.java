// Stand-in for Flutter's MethodChannel on the BinaryMessenger stand-in.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) messenger.methodHandlers.remove(name);
        else messenger.methodHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Dart answers nothing here: the call is only recorded for the player. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        // The callback is ignored, so none of its methods is ever called, whereas Flutter calls
        // one of them with Dart's reply.
        BinaryMessenger.toDart(name, method, arguments);
    }
}
