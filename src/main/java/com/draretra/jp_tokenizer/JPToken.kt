package com.draretra.jp_tokenizer

/** One Japanese token: its surface text, part of speech and reading, and whether the user dictionary gave it. */
class JPToken(
    val surface: String?,
    val partOfSpeech: String?,
    val reading: String?,
    val isUserDictEntry: Boolean
)
