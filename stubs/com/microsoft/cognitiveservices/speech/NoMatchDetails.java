// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

public class NoMatchDetails {
    private final NoMatchReason reason;

    private NoMatchDetails(NoMatchReason reason) {
        this.reason = reason;
    }

    public static NoMatchDetails fromResult(SpeechRecognitionResult result) {
        return new NoMatchDetails(result.noMatchReason);
    }

    public NoMatchReason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "NoMatchReason:" + reason;
    }
}
