// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionCanceledEventArgs extends SpeechRecognitionEventArgs {
    SpeechRecognitionCanceledEventArgs(SpeechRecognitionResult result) {
        super(result);
    }

    public CancellationReason getReason() {
        return getResult().cancellationReason;
    }

    public String getErrorDetails() {
        return getResult().errorDetails;
    }
}
