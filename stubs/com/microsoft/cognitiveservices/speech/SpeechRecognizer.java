// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here: fromAuthorizationToken fixes
// Azure's host). It reads the 16 kHz 16-bit mono PCM it is given in 20 ms frames on its own thread and raises
// the SDK's events by these rules:
// - a key that is blank, or a region that is not a plain lowercase name, gives Canceled (Error) at once;
// - a frame is sound when its peak is above 1000; a stretch of sound shorter than 100 ms (a click) is not speech
//   and counts as silence for every timeout below; speech runs from the first stretch of 100 ms or more until
//   silence lasts SpeechServiceConnection_EndSilenceTimeoutMs (default 500 ms) or the audio ends;
// - recognizeOnceAsync gives one Recognized event: NoMatch (InitialSilenceTimeout) when no speech comes within
//   SpeechServiceConnection_InitialSilenceTimeoutMs (default 5 s) or before the end, else RecognizedSpeech whose
//   duration is the speech's; continuous recognition gives a Recognizing event every 10 frames of such
//   stretches and one RecognizedSpeech per stretch of speech, until stopped or the audio ends;
// - the text is the applied pronunciation config's reference text, else "speech N (S s)"; with a reference
//   text the detailed JSON carries scores: accuracy = frames in stretches of sound / speech frames, fluency =
//   speech length / audio length, completeness = speech length / (0.3 s per reference word), all capped at
//   100, PronScore their mean, ProsodyScore the fluency.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechRecognizer {
    private static final int FRAME_BYTES = 640;
    private static final int FRAME_MS = 20;
    private static final int SPEECH_FRAMES = 5;
    private static final long TICKS_PER_MS = 10000;

    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionCanceledEventArgs> canceled = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStarted = new EventHandlerImpl<>();
    public final EventHandlerImpl<SessionEventArgs> sessionStopped = new EventHandlerImpl<>();

    private final SpeechConfig config;
    private final AudioConfig audio;
    String referenceText;
    private volatile boolean running;
    private Thread worker;
    private int segments;

    public SpeechRecognizer(SpeechConfig config, AudioConfig audio) {
        this.config = config;
        this.audio = audio;
    }

    public Future<SpeechRecognitionResult> recognizeOnceAsync() {
        CompletableFuture<SpeechRecognitionResult> done = new CompletableFuture<>();
        start(false, done);
        return done;
    }

    public Future<Void> startContinuousRecognitionAsync() {
        start(true, null);
        return CompletableFuture.completedFuture(null);
    }

    public Future<Void> stopContinuousRecognitionAsync() {
        running = false;
        Thread current = worker;
        if (current != null && current != Thread.currentThread()) {
            try {
                current.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Only stops recognition here; the SDK also releases native resources.
     */
    public void close() {
        stopContinuousRecognitionAsync();
    }

    private synchronized void start(boolean continuous, CompletableFuture<SpeechRecognitionResult> done) {
        running = true;
        worker = new Thread(() -> {
            SpeechRecognitionResult last = run(continuous);
            if (done != null) done.complete(last);
        }, "speech-recognizer");
        worker.start();
    }

    private SpeechRecognitionResult run(boolean continuous) {
        sessionStarted.fireEvent(this, new SessionEventArgs());
        SpeechRecognitionResult last;
        if (config.token == null || config.token.trim().isEmpty() || config.region == null || !config.region.matches("[a-z0-9]+")) {
            last = new SpeechRecognitionResult(UUID.randomUUID().toString(), ResultReason.Canceled, "", 0, null);
            last.cancellationReason = CancellationReason.Error;
            last.errorDetails = "Authentication failed: bad key or region";
            canceled.fireEvent(this, new SpeechRecognitionCanceledEventArgs(last));
        } else {
            last = listen(continuous);
        }
        sessionStopped.fireEvent(this, new SessionEventArgs());
        return last;
    }

    private SpeechRecognitionResult listen(boolean continuous) {
        long endSilence = config.millis(PropertyId.SpeechServiceConnection_EndSilenceTimeoutMs, 500);
        long initialSilence = config.millis(PropertyId.SpeechServiceConnection_InitialSilenceTimeoutMs, 5000);
        byte[] buffer = new byte[FRAME_BYTES * 10];
        byte[] frame = new byte[FRAME_BYTES];
        int filled = 0;
        long audioMs = 0;
        long start = -1;
        long lastSound = -1;
        int soundFrames = 0;
        int stretch = 0;
        SpeechRecognitionResult last = null;
        while (running) {
            int n = audio.read(buffer);
            // When the audio ends in continuous recognition, the SDK raises Canceled with
            // EndOfStream; this stub raises none.
            if (n <= 0) break;
            for (int i = 0; i < n; i++) {
                frame[filled++] = buffer[i];
                if (filled < FRAME_BYTES) continue;
                filled = 0;
                stretch = peak(frame) > 1000 ? stretch + 1 : 0;
                if (stretch >= SPEECH_FRAMES) {
                    if (start < 0) start = audioMs - (stretch - 1) * FRAME_MS;
                    lastSound = audioMs + FRAME_MS;
                    int before = soundFrames;
                    soundFrames += stretch == SPEECH_FRAMES ? SPEECH_FRAMES : 1;
                    if (continuous && (before + 9) / 10 < (soundFrames + 9) / 10) {
                        recognizing.fireEvent(this, new SpeechRecognitionEventArgs(speech(ResultReason.RecognizingSpeech,
                                start, lastSound, soundFrames, audioMs + FRAME_MS)));
                    }
                }
                audioMs += FRAME_MS;
                if (start >= 0 && audioMs - lastSound >= endSilence) {
                    last = recognize(speech(ResultReason.RecognizedSpeech, start, lastSound, soundFrames, audioMs));
                    start = -1;
                    soundFrames = 0;
                    if (!continuous) return last;
                } else if (!continuous && start < 0 && audioMs >= initialSilence) {
                    return recognize(noMatch());
                }
            }
        }
        if (start >= 0) return recognize(speech(ResultReason.RecognizedSpeech, start, lastSound, soundFrames, audioMs));
        return last != null ? last : recognize(noMatch());
    }

    private SpeechRecognitionResult recognize(SpeechRecognitionResult result) {
        recognized.fireEvent(this, new SpeechRecognitionEventArgs(result));
        return result;
    }

    private static int peak(byte[] frame) {
        int peak = 0;
        for (int i = 0; i + 1 < frame.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((frame[i] & 0xff) | (frame[i + 1] << 8))));
        }
        return peak;
    }

    private SpeechRecognitionResult noMatch() {
        SpeechRecognitionResult result = new SpeechRecognitionResult(UUID.randomUUID().toString(), ResultReason.NoMatch, "", 0, null);
        result.noMatchReason = NoMatchReason.InitialSilenceTimeout;
        return result;
    }

    private SpeechRecognitionResult speech(ResultReason reason, long startMs, long endMs, int soundFrames, long audioMs) {
        if (reason == ResultReason.RecognizedSpeech) segments++;
        long spanMs = Math.max(FRAME_MS, endMs - startMs);
        boolean assess = referenceText != null && !referenceText.isEmpty();
        String text = assess ? referenceText
                : String.format(Locale.ROOT, "speech %d (%.1f s)", segments + (reason == ResultReason.RecognizedSpeech ? 0 : 1), spanMs / 1000.0);
        try {
            JSONObject best = new JSONObject().put("Confidence", 0.9).put("Lexical", text).put("Display", text);
            if (assess) {
                String[] words = referenceText.trim().split("\\s+");
                double accuracy = Math.min(100, 100.0 * soundFrames * FRAME_MS / spanMs);
                double fluency = Math.min(100, 100.0 * spanMs / Math.max(spanMs, audioMs));
                double completeness = Math.min(100, 100.0 * spanMs / (300.0 * words.length));
                JSONArray wordResults = new JSONArray();
                for (int i = 0; i < words.length; i++) {
                    wordResults.put(new JSONObject().put("Word", words[i])
                            .put("Offset", (startMs + spanMs * i / words.length) * TICKS_PER_MS)
                            .put("Duration", spanMs / words.length * TICKS_PER_MS)
                            .put("PronunciationAssessment", new JSONObject().put("AccuracyScore", Math.round(accuracy)).put("ErrorType", "None")));
                }
                best.put("PronunciationAssessment", new JSONObject().put("AccuracyScore", Math.round(accuracy))
                        .put("FluencyScore", Math.round(fluency)).put("CompletenessScore", Math.round(completeness))
                        .put("PronScore", Math.round((accuracy + fluency + completeness) / 3)).put("ProsodyScore", Math.round(fluency)))
                        .put("Words", wordResults);
            }
            String json = new JSONObject().put("RecognitionStatus", "Success").put("Offset", startMs * TICKS_PER_MS)
                    .put("Duration", spanMs * TICKS_PER_MS).put("DisplayText", text).put("NBest", new JSONArray().put(best)).toString();
            return new SpeechRecognitionResult(UUID.randomUUID().toString(), reason, text, spanMs * TICKS_PER_MS, json);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
