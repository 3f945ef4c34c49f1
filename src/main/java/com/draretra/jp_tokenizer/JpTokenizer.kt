package com.draretra.jp_tokenizer

import com.atilika.kuromoji.ipadic.Tokenizer

/** Japanese word segmentation on Kuromoji's IPADIC dictionary. */
class JpTokenizer private constructor() {

    /**
     * Built on the first tokenize call, not when the shared instance is created.
     */
    private val tokenizer by lazy { Tokenizer() }

    /** True when the text holds hiragana or katakana. */
    fun isJapanese(text: String): Boolean {
        // Kanji alone does not count, so Chinese text is not taken for Japanese; a single kana is
        // enough.
        return text.any {
            val block = Character.UnicodeBlock.of(it)
            block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
        }
    }

    /**
     * Segments [text] whole, so that a word spanning several break segments stays one token; [tokens] are the
     * break segments, given as hints. The result's surfaces follow the text in order.
     */
    fun tokenizeWithPreTokenized(tokens: Array<JPToken>, text: String): List<JPToken> {
        return tokenizer.tokenize(text).map {
            JPToken(it.surface, it.partOfSpeechLevel1, it.reading, it.isUser)
        }
    }

    companion object {
        /**
         * A single shared instance. Kotlin's lazy is synchronized by default, so concurrent first
         * calls build it once.
         */
        private val shared by lazy { JpTokenizer() }

        @JvmStatic
        fun getInstance(): JpTokenizer {
            return shared
        }
    }
}
