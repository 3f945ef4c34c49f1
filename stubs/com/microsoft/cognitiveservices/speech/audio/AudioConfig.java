// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
    private final PullAudioInputStreamCallback stream;

    private AudioConfig(PullAudioInputStreamCallback stream) {
        this.stream = stream;
    }

    public static AudioConfig fromStreamInput(PullAudioInputStreamCallback callback) {
        return new AudioConfig(callback);
    }

    /** The recognizer's read: bytes read, 0 or less at the end of the audio. */
    public int read(byte[] buffer) {
        return stream.read(buffer);
    }

    /**
     * Empty; the SDK's frees native handles.
     */
    public void close() {
    }
}
