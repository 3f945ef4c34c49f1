// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

/**
 * Lacks the SDK's InitialBabbleTimeout and KeywordNotRecognized reasons.
 */
public enum NoMatchReason {
    NotRecognized(1), InitialSilenceTimeout(2);

    private final int value;

    NoMatchReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
