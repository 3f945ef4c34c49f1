// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioStreamFormat {
    /** The stand-in reads 16-bit mono PCM. */
    public static AudioStreamFormat getWaveFormatPCM(long samplesPerSecond, short bitsPerSample, short channels) {
        // The arguments are ignored here, unlike the SDK.
        return new AudioStreamFormat();
    }
}
