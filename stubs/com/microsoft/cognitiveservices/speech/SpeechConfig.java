// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds token, region, language and properties for the recognizer; the output format, profanity,
 * word timestamp and close calls do nothing here, unlike the SDK.
 */
public class SpeechConfig {
    final String token;
    final String region;
    final Map<PropertyId, String> properties = new EnumMap<>(PropertyId.class);
    String language = "en-US";

    private SpeechConfig(String token, String region) {
        this.token = token;
        this.region = region;
    }

    public static SpeechConfig fromAuthorizationToken(String authorizationToken, String region) {
        return new SpeechConfig(authorizationToken, region);
    }

    public void setProperty(PropertyId id, String value) {
        properties.put(id, value);
    }

    public void setSpeechRecognitionLanguage(String value) {
        language = value;
    }

    public void requestWordLevelTimestamps() {
    }

    public void setOutputFormat(OutputFormat format) {
    }

    public void setProfanity(ProfanityOption profanity) {
    }

    public void close() {
    }

    long millis(PropertyId id, long fallback) {
        try {
            return Long.parseLong(properties.get(id));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
