// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech.audio;

import java.util.concurrent.LinkedBlockingQueue;

/** Audio written to the recognizer; close() ends it. */
public class PushAudioInputStream extends PullAudioInputStreamCallback {
    private static final byte[] END = new byte[0];
    private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
    private byte[] pending = new byte[0];
    private int offset;

    /**
     * The format is ignored here, unlike the SDK.
     */
    public static PushAudioInputStream create(AudioStreamFormat format) {
        return new PushAudioInputStream();
    }

    public void write(byte[] dataBuffer) {
        chunks.add(dataBuffer.clone());
    }

    @Override
    public void close() {
        chunks.add(END);
    }

    /** Blocks until audio is written; 0 once the stream is closed. */
    @Override
    public int read(byte[] dataBuffer) {
        try {
            while (offset == pending.length) {
                if (pending == END) return 0;
                pending = chunks.take();
                offset = 0;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
        int n = Math.min(dataBuffer.length, pending.length - offset);
        System.arraycopy(pending, offset, dataBuffer, 0, n);
        offset += n;
        return n;
    }
}
