// Stand-in for the VelvaTro SDK's event builder: build() records the event in VelvaTro.sentEvents.
package ai.velvatro.sdk.events;

import java.util.LinkedHashMap;
import java.util.Map;

import ai.velvatro.sdk.VelvaTro;
import ai.velvatro.sdk.request.event.VelvaTroCustomProperties;
import ai.velvatro.sdk.request.response.EventResponse;

public class VelvaTroEvent {
    public interface VelvaTroEventCallback {
        void onSuccess(EventResponse response);

        void onFailure(int code, String msg);
    }

    public final String name;
    public final Map<String, Object> values;

    public VelvaTroEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values;
    }

    public static Map<String, Object> values(Object... keyValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) values.put((String) keyValues[i], keyValues[i + 1]);
        return values;
    }

    public VelvaTroEvent setCustomProperties(VelvaTroCustomProperties properties) {
        values.putAll(properties.keyValues);
        return this;
    }

    public void build() {
        VelvaTro.sentEvents.add(this);
    }

    @Override
    public String toString() {
        return name + " " + values;
    }
}
