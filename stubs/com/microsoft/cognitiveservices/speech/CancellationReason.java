// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

/**
 * Lacks the SDK's CancelledByUser reason.
 */
public enum CancellationReason {
    Error(1), EndOfStream(2);

    private final int value;

    CancellationReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
