// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

public class CancellationDetails {
    private final SpeechRecognitionResult result;

    private CancellationDetails(SpeechRecognitionResult result) {
        this.result = result;
    }

    public static CancellationDetails fromResult(SpeechRecognitionResult result) {
        return new CancellationDetails(result);
    }

    public CancellationReason getReason() {
        return result.cancellationReason;
    }

    public String getErrorDetails() {
        return result.errorDetails;
    }
}
