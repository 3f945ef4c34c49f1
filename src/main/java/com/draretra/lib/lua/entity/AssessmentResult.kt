/*
 * Holds the detailed JSON result of a pronunciation assessment. The property names are spelled
 * exactly like the JSON keys, capitals included, so a parser that matches by name can fill them.
 * Renaming one would leave it at its default. Missing keys leave numbers at 0 and objects and
 * strings at null.
 */
package com.draretra.lib.lua.entity

/** A pronunciation assessment as the speech service's detailed JSON result gives it. */
class AssessmentResult {
    var RecognitionStatus: String? = null
    var Offset: Long = 0
    var Duration: Long = 0
    var DisplayText: String? = null
    /**
     * One entry per recognition alternative, each with its own scores and word list.
     */
    var NBest: List<NBestItem>? = null

    class NBestItem {
        var Confidence: Double = 0.0
        var Lexical: String? = null
        var Display: String? = null
        var PronunciationAssessment: Scores? = null
        var Words: List<WordItem>? = null
    }

    class Scores {
        var AccuracyScore: Double = 0.0
        var FluencyScore: Double = 0.0
        var CompletenessScore: Double = 0.0
        var PronScore: Double = 0.0
        var ProsodyScore: Double = 0.0
        /**
         * Filled only where the result sets it; the default is null.
         */
        var ErrorType: String? = null
    }

    class WordItem {
        var Word: String? = null
        var Offset: Long = 0
        var Duration: Long = 0
        /**
         * Scores for this single word, using the same shape as the whole-utterance scores.
         */
        var PronunciationAssessment: Scores? = null
    }
}
