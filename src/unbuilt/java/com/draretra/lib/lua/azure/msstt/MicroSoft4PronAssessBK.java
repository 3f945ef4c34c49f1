/*
 * Runs a whole pronunciation assessment in one blocking call on a lazily created shared instance.
 * assess gets credentials from the callback or, failing that, from TranslateControl's Azure
 * endpoint. It then builds a recognizer on a default push stream, registers listeners that all
 * write into one shared response, starts continuous or single recognition, pushes the entire input
 * stream and closes the push stream. onComplete may be called several times for one call: once per
 * recognized result, on cancel, or from the outer catch. The fields hold the newest session's
 * objects, and a stopped session releases them only if no later call has replaced them.
 */
package com.draretra.lib.lua.azure.msstt;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.draretra.lib.lua.TranslateControl;
import com.draretra.lib.lua.core.StsData;
import com.draretra.lib.lua.entity.AssessmentResult;
import com.draretra.lib.lua.entity.TransAzureConfig;
import com.draretra.lib.lua.entity.TranslateResponse;
import com.draretra.lib.lua.utils.Logger;
import com.microsoft.cognitiveservices.speech.CancellationDetails;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.NoMatchDetails;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentConfig;
import com.microsoft.cognitiveservices.speech.PronunciationAssessmentResult;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * 微软发音
 */
public class MicroSoft4PronAssessBK {

    private static final String TAG = "MicroSoft4PronAssessBK";
    /**
     * Created on first use by getInstance; there is no locking around creation.
     */
    private static MicroSoft4PronAssessBK INSTANCE;

    private SpeechRecognizer recognizer;
    private SpeechConfig speechConfig;
    private AudioConfig audioInput;

    /**
     * Returns the same instance after the first call, so successive assess calls overwrite the
     * shared recognizer, config and audio input fields.
     */
    public static MicroSoft4PronAssessBK getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MicroSoft4PronAssessBK();
        }
        return INSTANCE;
    }

    /**
     * Runs the whole assessment: it sets up config, starts recognition and pushes all audio,
     * blocking until inputStream is drained. A failure during setup is reported to the callback.
     */
    public void assess(String text, String language, InputStream inputStream, STTCallBack callBack) {
        // One response object is shared by every listener; each recognized result clears the
        // outcome of the one before.
        TranslateResponse response = new TranslateResponse();
        response.setType(6);
        response.setTargetLang(language);
        try {
            TransAzureConfig config = callBack.onRenewToken();
            // Fallback credentials: the token and region come from the endpoint data. If that is
            // also null, config stays null and the check below reports the error.
            if (config == null) {
                StsData data = TranslateControl.INSTANCE.obtainAzureEndPoint();
                if (data != null) {
                    config = new TransAzureConfig();
                    config.setToken(data.getToken());
                    config.setRegion(data.getRegion());
                }
            }

            // Unlike the key check in the other path, this one requires a token, which is then
            // used as the authorization token.
            if (config == null || TextUtils.isEmpty(config.getToken()) || TextUtils.isEmpty(config.getRegion())) {
                Logger.INSTANCE.e(TAG, "assess init error: azure config is null !!!");
                response.setErrorMessage("init azure failed key is null || region is null");
                callBack.onComplete(response);
                return;
            }

            speechConfig = SpeechConfig.fromAuthorizationToken(config.getToken(), config.getRegion());
            //3s 无声音自动停止
            speechConfig.setProperty(PropertyId.SpeechServiceConnection_EndSilenceTimeoutMs, "3000");
            //设置识别语言
            speechConfig.setSpeechRecognitionLanguage(language);

            // The default push stream format is 16 kHz, 16-bit, mono PCM, so the input stream must
            // carry audio in that format.
            PushAudioInputStream pushStream = AudioInputStream.createPushStream();
            audioInput = AudioConfig.fromStreamInput(pushStream);
            recognizer = new SpeechRecognizer(speechConfig, audioInput);
            // Captures this call's recognizer so the sessionStopped listener can tell whether a
            // later call has since replaced the field.
            final SpeechRecognizer sessionRecognizer = recognizer;
            long start = System.currentTimeMillis();
            recognizer.recognized.addEventListener(new SafeEventHandler<SpeechRecognitionEventArgs>() {
                @Override
                public void onError(Exception e) {
                    // Reports the handler's exception as code 5 through the same shared response.
                    response.setCode(5);
                    response.setErrorMessage(e.getMessage());
                    callBack.onComplete(response);
                }

                @Override
                public void onHandlerEvent(Object sender, SpeechRecognitionEventArgs speechRecognitionEventArgs) {
                    Logger.INSTANCE.i(TAG, "assess: " + speechRecognitionEventArgs.getResult().getReason().toString());
                    String resultJson = speechRecognitionEventArgs.getResult().getProperties().getProperty(PropertyId.SpeechServiceResponse_JsonResult);
                    response.setCode(0);
                    response.setErrorMessage(null);
                    response.setAssessment(null);
                    response.setAssessmentStr(null);
                    if (speechRecognitionEventArgs.getResult().getReason() == ResultReason.RecognizedSpeech) {

                        Logger.INSTANCE.d(TAG, "RECOGNIZED: Text=" + speechRecognitionEventArgs.getResult().getText());
                        // 解析发音评估结果
                        PronunciationAssessmentResult result = PronunciationAssessmentResult.fromResult(speechRecognitionEventArgs.getResult());
                        Logger.INSTANCE.d(TAG, String.format("    Accuracy score: %f, Pronunciation score: %f, Completeness score : %f, FluencyScore: %f",
                                result.getAccuracyScore(), result.getPronunciationScore(), result.getCompletenessScore(), result.getFluencyScore()));
                        Logger.INSTANCE.d(TAG, "resultJson: " + resultJson);
                        Gson gson = new GsonBuilder().create();
                        AssessmentResult assessment = gson.fromJson(resultJson, new TypeToken<AssessmentResult>() {
                        }.getType());
                        // Exact zero on all four scores gives code 5 with no assessment attached;
                        // any non-zero score attaches both the parsed object and the raw JSON.
                        if (result.getAccuracyScore() == 0 &&
                                result.getPronunciationScore() == 0 &&
                                result.getCompletenessScore() == 0 &&
                                result.getFluencyScore() == 0) {
                            response.setCode(5);
                        } else {
                            response.setAssessment(assessment);
                            response.setAssessmentStr(resultJson);
                        }
                    } else if (speechRecognitionEventArgs.getResult().getReason() == ResultReason.NoMatch) {
                        // 没有识别   语音中没有可匹配的声音
                        NoMatchDetails noMatch = NoMatchDetails.fromResult(speechRecognitionEventArgs.getResult());
                        Logger.INSTANCE.d(TAG, "assess: " + noMatch);
                        // The code stays 0 here, so callers must check errorMessage to tell a
                        // no-match from success.
                        response.setErrorMessage("NoMatch." + noMatch.getReason());
                    } else {
                        response.setErrorMessage(speechRecognitionEventArgs.getResult().getReason().toString());
                    }
                    long end = System.currentTimeMillis();
                    // Seconds since assess began, counting setup time; for example 1850 ms gives
                    // 1.85. In long mode each result reports the running total.
                    response.setAssessmentTime((end - start) / 1000.0);
                    callBack.onComplete(response);
                }
            });
            recognizer.canceled.addEventListener((sender, speechRecognitionCanceledEventArgs) -> {
                Logger.INSTANCE.w(TAG, "CANCELED: Reason=" + speechRecognitionCanceledEventArgs.getReason());
                // Closing the push stream ends the audio with an EndOfStream cancel, so that
                // normal ending is skipped and only real failures are reported.
                if (speechRecognitionCanceledEventArgs.getReason() == CancellationReason.EndOfStream) {
                    return;
                }
                // The code is not changed here, so it keeps whatever value the shared response
                // last held.
                response.setErrorMessage("cancel" + CancellationDetails.fromResult(speechRecognitionCanceledEventArgs.getResult()).getErrorDetails());
                long end = System.currentTimeMillis();
                response.setAssessmentTime((end - start) / 1000.0);
                callBack.onComplete(response);
            });
            recognizer.sessionStarted.addEventListener((sender, sessionEventArgs) -> {
                Logger.INSTANCE.d(TAG, "\n    Session started event.");
            });
            recognizer.sessionStopped.addEventListener((sender, sessionEventArgs) -> {
                Logger.INSTANCE.d(TAG, "\n    Session stopped event.");
                // A session that a later assess has replaced leaves the new session's objects alone.
                if (recognizer == sessionRecognizer) {
                    release();
                }
            });
            //设置发音评估参数
            final JSONObject json = new JSONObject();
            json.put("ReferenceText", text);
            json.put("GradingSystem", "HundredMark");
            json.put("Dimension", "Comprehensive");
            // ScenarioId is set for every language here, not only for one locale.
            json.put("ScenarioId", "6cb4c1a9-2e5b-42b2-83c2-9013b1074041");
            if (language.equalsIgnoreCase("en-US")) {
                json.put("PhonemeAlphabet", "IPA");
            }
            PronunciationAssessmentConfig pronunciationConfig = PronunciationAssessmentConfig.fromJson(json.toString());
            pronunciationConfig.applyTo(recognizer);
            Logger.INSTANCE.d(TAG, "pronunciationConfig: " + pronunciationConfig.toJson());

            // In long mode each recognized utterance fires its own onComplete; otherwise
            // recognition stops after the first result.
            if (callBack.getLongMode()) {
                recognizer.startContinuousRecognitionAsync();
            } else {
                //发音评估单次识别
                recognizer.recognizeOnceAsync();
            }

            try {
                int readLen;
                byte[] audioBuffer = new byte[1024*4];
                // The read loop blocks the calling thread until the input is drained; short reads
                // are copied so only readLen bytes are written.
                while ((readLen = inputStream.read(audioBuffer)) != -1) {
                    if (readLen == audioBuffer.length) {
                        pushStream.write(audioBuffer);
                    } else {
                        pushStream.write(Arrays.copyOfRange(audioBuffer, 0, readLen));
                    }
                }
                inputStream.close();
            } catch (IOException e) {
                Logger.INSTANCE.e(TAG, e.getMessage());
            }
            // Signals end of audio, after which the recognizer finishes its remaining results and
            // the session stops.
            pushStream.close();
        } catch (Exception e) {
            Logger.INSTANCE.e(TAG, "assess error: " + e.getMessage());
            response.setErrorMessage("assess error: " + e.getMessage());
            callBack.onComplete(response);
        }
    }

    private void findKey(Function1<TransAzureConfig, Unit> callBack) {
    }

    /**
     * Closes whichever config, audio input and recognizer the fields hold now; the fields keep
     * their references afterward.
     */
    private void release() {
        if (speechConfig != null) {
            speechConfig.close();
        }
        if (audioInput != null) {
            audioInput.close();
        }
        if (recognizer != null) {
            recognizer.close();
        }
    }
}
