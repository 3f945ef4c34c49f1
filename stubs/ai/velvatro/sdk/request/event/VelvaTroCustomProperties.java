// Stand-in for the VelvaTro SDK's custom event properties.
package ai.velvatro.sdk.request.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class VelvaTroCustomProperties {
    public final Map<String, String> keyValues = new LinkedHashMap<>();

    public VelvaTroCustomProperties addKeyValue(String key, String value) {
        keyValues.put(key, value);
        return this;
    }
}
