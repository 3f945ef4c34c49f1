package com.draretra.aigrammar;

import io.flutter.plugin.common.MethodChannel;

/** The Dart side's view of one reply on a method channel. */
public final class Reply implements MethodChannel.Result {
    public String text = "no reply";
    public Object value;

    @Override
    public void success(Object result) {
        value = result;
        text = "success " + result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        value = errorCode;
        text = "error " + errorCode + ": " + errorMessage;
    }

    @Override
    public void notImplemented() {
        text = "not implemented";
    }
}
