/*
 * Runs one Azure Speech pronunciation assessment of spoken audio against a reference text and
 * reports the outcome as a TranslateResponse. startPron must run first: it builds the speech
 * config from the callback's credentials, opens a 16 kHz push stream, registers the event
 * listeners and starts a single recognition. assess then feeds audio into that push stream, and
 * stop closes it. Every listener reports through doCallback, whose flag is only ever set to true,
 * so an instance delivers at most one response to onComplete over its lifetime. When the session
 * stops, the recognizer reference is dropped and the config and audio input are closed.
 */
package com.draretra.lib.lua.azure.msstt;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.draretra.lib.lua.entity.AssessmentResult;
import com.draretra.lib.lua.entity.TransAzureConfig;
import com.draretra.lib.lua.entity.TranslateResponse;
import com.draretra.lib.lua.utils.Logger;
import com.microsoft.cognitiveservices.speech.CancellationDetails;
import com.microsoft.cognitiveservices.speech.NoMatchDetails;
import com.microsoft.cognitiveservices.speech.OutputFormat;
import com.microsoft.cognitiveservices.speech.ProfanityOption;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentConfig;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentResult;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MicroSoft4PronAssess {
    private static final String TAG = "MicroSoft4PronAssess";
    /**
     * Guards onComplete so that only the first response from any listener or from the config check
     * is delivered.
     */
    private final AtomicBoolean hasCallback = new AtomicBoolean(false);

    private SpeechRecognizer recognizer;
    private SpeechConfig speechConfig;
    private AudioConfig audioInput;
    private PushAudioInputStream pushStream;

    /**
     * language is the recognition locale and is also echoed as targetLang in every response.
     * Responses always carry type 6. Code -1 marks config or unknown failures, and code 5 marks
     * all-zero scores.
     */
    public void startPron(String text, String language, STTCallBack callBack) {
        // The returned key is passed to fromAuthorizationToken, so it is used as an authorization
        // token and not as a subscription key.
        TransAzureConfig config = callBack.onRenewToken();
        if (config == null || TextUtils.isEmpty(config.getKey()) || TextUtils.isEmpty(config.getRegion())) {
            Logger.INSTANCE.e(TAG, "assess init error: azure config is null !!!");
            TranslateResponse response = new TranslateResponse();
            response.setCode(-1);
            response.setType(6);
            response.setTargetLang(language);
            response.setErrorMessage("init azure failed key is null || region is null");
            doCallback(callBack, response);
            return;
        }
        // Closes a push stream left by an earlier call before the fields are overwritten, which
        // ends that stream's audio.
        stop();
        speechConfig = SpeechConfig.fromAuthorizationToken(config.getKey(), config.getRegion());
        //15s 无声音自动停止
        speechConfig.setProperty(PropertyId.SpeechServiceConnection_EndSilenceTimeoutMs, "15000");
        //开始后 15s 无声音自动停止
        speechConfig.setProperty(PropertyId.SpeechServiceConnection_InitialSilenceTimeoutMs, "15000");
        //设置识别语言
        speechConfig.setSpeechRecognitionLanguage(language);
        //返回单词级时间戳
        speechConfig.requestWordLevelTimestamps();
        //返回详细信息
        speechConfig.setOutputFormat(OutputFormat.Detailed);
        //设置脏话处理
        speechConfig.setProfanity(ProfanityOption.Raw);

        // Audio written through assess must match this format: 16000 samples per second at 2 bytes
        // per sample is 32000 bytes per second, so one 4096-byte chunk holds 128 ms.
        pushStream = PushAudioInputStream.create(AudioStreamFormat.getWaveFormatPCM(16000, (short) 16, (short) 1));
        audioInput = AudioConfig.fromStreamInput(pushStream);
        recognizer = new SpeechRecognizer(speechConfig, audioInput);
        // Wall-clock start time, read only by the canceled listener to report elapsed seconds.
        long start = System.currentTimeMillis();
        recognizer.recognized.addEventListener((sender, speechRecognitionEventArgs) -> {
            Logger.INSTANCE.i(TAG, "assess: " + speechRecognitionEventArgs.getResult().getReason().toString());
            // The detailed JSON is read before the reason is checked, but only the
            // RecognizedSpeech branch uses it.
            String resultJson = speechRecognitionEventArgs.getResult().getProperties().getProperty(PropertyId.SpeechServiceResponse_JsonResult);
            if (speechRecognitionEventArgs.getResult().getReason() == ResultReason.RecognizedSpeech) {
                Logger.INSTANCE.d(TAG, "RECOGNIZED: Text=" + speechRecognitionEventArgs.getResult().getText());
                // 解析发音评估结果
                PronunciationAssessmentResult result = PronunciationAssessmentResult.fromResult(speechRecognitionEventArgs.getResult());
                Logger.INSTANCE.d(TAG, String.format("    Accuracy score: %f, Pronunciation score: %f, Completeness score : %f, FluencyScore: %f",
                        result.getAccuracyScore(), result.getPronunciationScore(), result.getCompletenessScore(), result.getFluencyScore()));
                Logger.INSTANCE.d(TAG, "resultJson: " + resultJson);
                Gson gson = new GsonBuilder().create();
                // Maps the service's detailed JSON into AssessmentResult; the raw string is kept
                // beside it in assessmentStr.
                AssessmentResult assessment = gson.fromJson(resultJson, new TypeToken<AssessmentResult>() {
                }.getType());
                TranslateResponse response = new TranslateResponse();
                response.setType(6);
                response.setTargetLang(language);
                // Exact float comparisons: only when all four scores are 0 is code 5 returned, and
                // then with no assessment, duration or JSON attached.
                if (result.getAccuracyScore() == 0 &&
                        result.getPronunciationScore() == 0 &&
                        result.getCompletenessScore() == 0 &&
                        result.getFluencyScore() == 0) {
                    response.setCode(5);
                } else {
                    // The SDK reports duration in 100-nanosecond ticks, so dividing by 10^7 gives
                    // seconds; for example 25,000,000 ticks gives 2.5.
                    response.setAssessmentTime(speechRecognitionEventArgs.getResult().getDuration().doubleValue() / 10000000.0d);
                    response.setAssessment(assessment);
                    response.setAssessmentStr(resultJson);
                }
                doCallback(callBack, response);

            } else if (speechRecognitionEventArgs.getResult().getReason() == ResultReason.NoMatch) {
                // 没有识别   语音中没有可匹配的声音
                NoMatchDetails noMatch = NoMatchDetails.fromResult(speechRecognitionEventArgs.getResult());
                Logger.INSTANCE.d(TAG, "assess: " + noMatch);
                TranslateResponse response = new TranslateResponse();
                // The code is the numeric value of the SDK's NoMatchReason, so callers see the
                // service's own reason code.
                response.setCode(noMatch.getReason().getValue());
                response.setType(6);
                response.setTargetLang(language);
                response.setErrorMessage("NoMatch." + noMatch.getReason());
                doCallback(callBack, response);
            } else {
                TranslateResponse response = new TranslateResponse();
                response.setCode(-1);
                response.setType(6);
                response.setTargetLang(language);
                response.setErrorMessage(speechRecognitionEventArgs.getResult().getReason().toString());
                doCallback(callBack, response);
            }
        });
        // Because doCallback accepts only one response, a cancel that arrives after a recognized
        // result is logged but not delivered, and the reverse also holds.
        recognizer.canceled.addEventListener((sender, speechRecognitionCanceledEventArgs) -> {
            Logger.INSTANCE.w(TAG, "CANCELED: Reason=" + speechRecognitionCanceledEventArgs.getReason() + "," + speechRecognitionCanceledEventArgs.getErrorDetails());
            CancellationDetails cancellation = CancellationDetails.fromResult(speechRecognitionCanceledEventArgs.getResult());
            TranslateResponse response = new TranslateResponse();
            response.setCode(cancellation.getReason().getValue());
            response.setType(6);
            response.setTargetLang(language);
            response.setErrorMessage("cancel" + cancellation.getErrorDetails());
            long end = System.currentTimeMillis();
            // Elapsed wall time since startPron in seconds; for example 3200 ms gives 3.2.
            response.setAssessmentTime((end - start) / 1000.0);
            doCallback(callBack, response);
        });
        recognizer.sessionStarted.addEventListener((sender, sessionEventArgs) -> {
            Logger.INSTANCE.d(TAG, "\n    Session started event.");
        });
        // Drops the recognizer and closes the config and audio input when the session ends;
        // pushStream is left for stop to close.
        recognizer.sessionStopped.addEventListener((sender, sessionEventArgs) -> {
            Logger.INSTANCE.d(TAG, "\n    Session stopped event.");
            stopRecognizer();
            release();
        });

        //设置发音评估参数
        final JSONObject json = new JSONObject();
        try {
            // HundredMark grading puts each score on a 0 to 100 scale.
            json.put("ReferenceText", text);
            json.put("GradingSystem", "HundredMark");
            json.put("Dimension", "Comprehensive");
            json.put("EnableMiscue", true);
            // The language check ignores case, so "en-us" also gets IPA phoneme output.
            if (language.equalsIgnoreCase("en-US")) {
                json.put("PhonemeAlphabet", "IPA");
            } else if (language.equalsIgnoreCase("ja-JP")) {
                //使用日语评估模式
                json.put("ScenarioId", "6cb4c1a9-2e5b-42b2-83c2-9013b1074041");
            }
        } catch (JSONException e) {
            // If a put fails, the partly filled JSON is still passed to fromJson below.
            e.printStackTrace();
        }
        PronunciationAssessmentConfig pronunciationConfig = PronunciationAssessmentConfig.fromJson(json.toString());
        //启用韵律评估
        pronunciationConfig.enableProsodyAssessment();
        // The assessment config must be applied before recognition starts for the scores to be
        // produced.
        pronunciationConfig.applyTo(recognizer);
        Logger.INSTANCE.d(TAG, "pronunciationConfig: " + pronunciationConfig.toJson());
        try {
            //发音评估单次识别
            recognizer.recognizeOnceAsync();
        } catch (Exception e) {
            // A failure to start is only printed, so no response reaches the callback in that
            // case.
            e.printStackTrace();
        }
    }

    /**
     * getAndSet makes the check and the flag update one atomic step, so two listeners racing on
     * different threads still yield one onComplete.
     */
    private void doCallback(STTCallBack callBack, TranslateResponse response) {
        if (!hasCallback.getAndSet(true)) {
            callBack.onComplete(response);
        }
    }

    /**
     * Pushes the whole stream into the current recognition and blocks until read returns -1; it
     * does nothing if startPron has not run or stop has already run.
     */
    public void assess(InputStream inputStream) {
        if (pushStream == null) {
            return;
        }
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                // write sends the whole array, so a short read is copied to its first n bytes,
                // keeping stale bytes from an earlier read out of the audio.
                if (n == 4096) {
                    pushStream.write(buffer);
                } else {
                    pushStream.write(Arrays.copyOfRange(buffer, 0, n));
                }
            }
            // Only the caller's stream is closed; pushStream stays open, and audio ends through
            // stop or the 15000 ms silence timeouts.
            inputStream.close();
        } catch (Exception e) {
            // Read or write failures are only logged; no response is sent for them.
            Logger.INSTANCE.e(TAG, "assess error: " + e.getMessage());
        }
    }

    public void stop() {
        if (pushStream != null) {
            // Closing the push stream marks end of audio for a recognizer still reading it;
            // setting null makes later assess calls return at once.
            pushStream.close();
            pushStream = null;
        }
    }

    public void stopRecognizer() {
        if (recognizer != null) {
            try {
                // The stop is not awaited, and the reference is cleared even if the call throws.
                recognizer.stopContinuousRecognitionAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recognizer = null;
        }
    }

    /**
     * Each field is nulled after closing, so calling this again is harmless.
     */
    public void release() {
        if (speechConfig != null) {
            speechConfig.close();
            speechConfig = null;
        }
        if (audioInput != null) {
            audioInput.close();
            audioInput = null;
        }

    }
}
