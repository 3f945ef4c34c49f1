// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

import java.util.EnumMap;
import java.util.Map;

public class PropertyCollection {
    final Map<PropertyId, String> values = new EnumMap<>(PropertyId.class);

    public String getProperty(PropertyId id) {
        return values.containsKey(id) ? values.get(id) : "";
    }
}
