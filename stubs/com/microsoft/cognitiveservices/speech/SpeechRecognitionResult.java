// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

import java.math.BigInteger;

/**
 * The JSON property is stored only when given, so canceled and no-match results return an empty
 * string for it.
 */
public class SpeechRecognitionResult {
    private final String resultId;
    private final ResultReason reason;
    private final String text;
    private final BigInteger duration;
    private final PropertyCollection properties = new PropertyCollection();
    CancellationReason cancellationReason;
    NoMatchReason noMatchReason;
    String errorDetails;

    SpeechRecognitionResult(String resultId, ResultReason reason, String text, long durationTicks, String json) {
        this.resultId = resultId;
        this.reason = reason;
        this.text = text;
        this.duration = BigInteger.valueOf(durationTicks);
        if (json != null) properties.values.put(PropertyId.SpeechServiceResponse_JsonResult, json);
    }

    public String getResultId() {
        return resultId;
    }

    public ResultReason getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    /** In ticks of 100 ns. */
    public BigInteger getDuration() {
        return duration;
    }

    public PropertyCollection getProperties() {
        return properties;
    }
}
