/*
 * Captures one method-channel answer for a test to inspect. success stores the result in value and
 * error stores the code there, while every callback replaces text with a readable summary. text
 * therefore reads "no reply" only until an answer arrives, which callers poll for.
 */
package com.draretra.aigrammar;

import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/** The Dart side's view of one reply on a method channel. */
public final class Reply implements MethodChannel.Result {
    public String text = "no reply";
    public Object value;

    @Override
    public void success(Object result) {
        value = result;
        text = "success " + show(result);
    }

    /** A value as text, strings quoted so that separators show. */
    public static String show(Object value) {
        if (value instanceof String) return "\"" + value + "\"";
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // out holds only the opening bracket before the first entry, so length > 1 means a
                // separator is due; a map of a=1 and b="x" prints {"a": 1, "b": "x"}.
                if (out.length() > 1) out.append(", ");
                out.append(show(entry.getKey())).append(": ").append(show(entry.getValue()));
            }
            return out.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) out.append(out.length() > 1 ? ", " : "").append(show(item));
            return out.append("]").toString();
        }
        // Null prints as null, so success(null) reads "success null".
        return String.valueOf(value);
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
