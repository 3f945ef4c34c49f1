// Stand-in for the Azure Speech SDK (a cloud service that cannot be had here): see SpeechRecognizer.
package com.microsoft.cognitiveservices.speech;

public enum PropertyId {
    SpeechServiceConnection_EndSilenceTimeoutMs, SpeechServiceConnection_InitialSilenceTimeoutMs, SpeechServiceResponse_JsonResult, Speech_LogFilename
}
