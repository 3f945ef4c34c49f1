// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

/**
 * Lacks the SDK's getSessionId.
 */
public class SessionEventArgs {
}
