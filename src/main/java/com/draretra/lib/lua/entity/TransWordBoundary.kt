package com.draretra.lib.lua.entity

/** One word of synthesized speech: its text, where it starts in the text and when in the audio. */
data class TransWordBoundary(
    var text: String? = null,
    var textOffset: Int = 0,
    var audioOffset: Long = 0
)
