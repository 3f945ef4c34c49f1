// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the JSON settings, but applyTo passes only ReferenceText to the recognizer, unlike the
 * SDK, which applies the whole config, prosody included.
 */
public class PronunciationAssessmentConfig {
    private final JSONObject json;

    private PronunciationAssessmentConfig(JSONObject json) {
        this.json = json;
    }

    public static PronunciationAssessmentConfig fromJson(String json) {
        try {
            return new PronunciationAssessmentConfig(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void enableProsodyAssessment() {
        try {
            json.put("EnableProsodyAssessment", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void applyTo(SpeechRecognizer recognizer) {
        recognizer.referenceText = json.optString("ReferenceText", "");
    }

    public String toJson() {
        return json.toString();
    }
}
