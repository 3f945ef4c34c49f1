// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

import org.json.JSONObject;

/**
 * Reads scores from the first NBest entry of the result's detailed JSON; when that JSON is missing
 * or unparsable, each score reads 0.
 */
public class PronunciationAssessmentResult {
    private final JSONObject scores;

    private PronunciationAssessmentResult(JSONObject scores) {
        this.scores = scores;
    }

    public static PronunciationAssessmentResult fromResult(SpeechRecognitionResult result) {
        try {
            return new PronunciationAssessmentResult(new JSONObject(result.getProperties()
                    .getProperty(PropertyId.SpeechServiceResponse_JsonResult)).getJSONArray("NBest")
                    .getJSONObject(0).getJSONObject("PronunciationAssessment"));
        } catch (Exception e) {
            return new PronunciationAssessmentResult(new JSONObject());
        }
    }

    public Double getAccuracyScore() {
        return scores.optDouble("AccuracyScore", 0);
    }

    public Double getPronunciationScore() {
        return scores.optDouble("PronScore", 0);
    }

    public Double getCompletenessScore() {
        return scores.optDouble("CompletenessScore", 0);
    }

    public Double getFluencyScore() {
        return scores.optDouble("FluencyScore", 0);
    }
}
