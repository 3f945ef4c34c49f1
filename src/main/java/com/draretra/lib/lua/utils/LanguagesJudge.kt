/*
 * Guesses the language of a piece of text from the Unicode blocks of its letters. parseLanForTxt
 * calls getLanguageStyle and turns the resulting style code into the string of a Languages value,
 * falling back to AUTO_DETECT. getLanguageStyle walks the text one code point at a time and counts
 * letters into Japanese, Korean, Chinese and western buckets. For CJK ideographs it asks
 * guessCJKNameStyle, which looks ahead to the next letter, because an ideograph alone does not
 * show which language it belongs to. The largest bucket wins, with fixed rules for ties.
 */
package com.draretra.lib.lua.utils

import android.text.TextUtils
import android.util.Log
import com.draretra.lib.lua.entity.Languages

/**
 * 判断 目标文字字符集 简单工具
 */
class LanguagesJudge {
    companion object {
        private const val TAG = "LanguagesJudge"
        //根据内容 解析语言
        fun parseLanForTxt(text:String?):String{
            // This default is returned for null or empty text, for a thrown exception, and for any
            // style other than Chinese, Japanese or Korean.
            var language: String = Languages.AUTO_DETECT.toString()
            if (TextUtils.isEmpty(text)) {
                Log.w(TAG, "parseLanForTxt text null")
                return language
            }
            try {
                // The when has no else branch, so UNDEFINED leaves language at AUTO_DETECT.
                when (getLanguageStyle(text)) {
                    FullNameStyle.CHINESE -> language = Languages.CHINESE_SIMPLIFIED.toString()
                    FullNameStyle.JAPANESE -> language = Languages.JAPANESE.toString()
                    FullNameStyle.KOREAN -> language = Languages.KOREAN.toString()
                }
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
            Log.i(TAG, "parseLanForTxt language=$language")
            return language
        }

        /**
         * Returns CHINESE, JAPANESE, KOREAN or UNDEFINED, and never WESTERN or CJK. Example: for
         * "漢字", the first ideograph looks ahead to 字 and counts as Chinese. The second has no
         * letter after it, so it gets CJK and counts as western. That gives chinese=1 and
         * westerns=1, and Chinese wins because the western count does not strictly exceed it. A
         * single "漢" gives only westerns=1, so the result is UNDEFINED.
         */
        fun getLanguageStyle(name: String?): Int {
            if (name == null) return FullNameStyle.UNDEFINED

            var chinese = 0
            var real_japanese = 0
            var real_korean = 0
            var westerns = 0
            var codePoint: Int
            var block: Character.UnicodeBlock

            // there are some string in JAPANESE, their unicode block are HALFWIDTH_AND_FULLWIDTH_FORMS
            // and JAPANESE look very like Chinese
            var i = 0
            val length = name.length
            while (i < length) {
                // codePointAt together with charCount lets a surrogate pair, such as an Extension
                // B ideograph, count as one letter.
                codePoint = Character.codePointAt(name, i)

                // Digits, spaces and punctuation add nothing to any count, but the index still
                // advances.
                if (Character.isLetter(codePoint)) { // 非 letters 字符先跳过
                    // Stats
                    block = Character.UnicodeBlock.of(codePoint)
                    if (isLatinUnicodeBlock(block)) {
                        westerns++
                    } else if (isCJKUnicodeBlock(block)) {
                        val subStyle =
                            guessCJKNameStyle(name, i + Character.charCount(codePoint))
                        when (subStyle) {
                            FullNameStyle.CHINESE -> chinese++
                            FullNameStyle.JAPANESE -> real_japanese++
                            FullNameStyle.KOREAN -> real_korean++
                            else -> westerns++
                        }
                    } else if (isKoreanUnicodeBlock(block)) {
                        real_korean++
                    } else if (isJapanesePhoneticUnicodeBlock(block)) {
                        real_japanese++
                    } else if (isChineseUnicodeBlock(block)) {
                        chinese++
                    } else { // unknow
                        westerns++
                    }
                }

                i += Character.charCount(codePoint)
            }
            // Japanese is the starting leader only as a baseline, because the Korean test below
            // takes over on a tie, including 0 against 0.
            var largest = real_japanese
            var type = FullNameStyle.JAPANESE

            // 韩语统计数不少于日语统计数时选择韩语
            if (largest <= real_korean) {
                largest = real_korean
                type = FullNameStyle.KOREAN
            }

            // Chinese must strictly exceed the current leader. For example, Chinese 2 against
            // Korean 2 stays KOREAN.
            if (largest < chinese) {
                largest = chinese
                type = FullNameStyle.CHINESE
            }

            // Western letters win only when they strictly outnumber the leader; with no letters at
            // all every count is zero and the result is UNDEFINED as well.
            if (largest < westerns || largest == 0) {
                type = FullNameStyle.UNDEFINED
            }
            return type
        }

        /**
         * Letters in these blocks count as western.
         */
        private fun isLatinUnicodeBlock(unicodeBlock: Character.UnicodeBlock): Boolean {
            return (unicodeBlock === Character.UnicodeBlock.BASIC_LATIN
                    || unicodeBlock === Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                    || unicodeBlock === Character.UnicodeBlock.LATIN_EXTENDED_A
                    || unicodeBlock === Character.UnicodeBlock.LATIN_EXTENDED_B
                    || unicodeBlock === Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL)
        }

        /**
         * A letter in any of these blocks triggers the lookahead in guessCJKNameStyle rather than
         * a direct count.
         */
        private fun isCJKUnicodeBlock(block: Character.UnicodeBlock): Boolean {
            return (block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    || block === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block === Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                    || block === Character.UnicodeBlock.CJK_COMPATIBILITY
                    || block === Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                    || block === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT)
        }

        private fun isChineseUnicodeBlock(ub: Character.UnicodeBlock): Boolean {
            return (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                    )
        }

        /**
         * Hangul syllables and jamo are counted as Korean without any lookahead.
         */
        private fun isKoreanUnicodeBlock(unicodeBlock: Character.UnicodeBlock): Boolean {
            return (unicodeBlock === Character.UnicodeBlock.HANGUL_SYLLABLES
                    || unicodeBlock === Character.UnicodeBlock.HANGUL_JAMO
                    || unicodeBlock === Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO)
        }

        /**
         * HALFWIDTH_AND_FULLWIDTH_FORMS appears here and in the Chinese test. Every caller checks
         * this one first, so letters from that block count as Japanese.
         */
        private fun isJapanesePhoneticUnicodeBlock(unicodeBlock: Character.UnicodeBlock): Boolean {
            return (unicodeBlock === Character.UnicodeBlock.KATAKANA
                    || unicodeBlock === Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                    || unicodeBlock === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || unicodeBlock === Character.UnicodeBlock.HIRAGANA)
        }

        /**
         * CJK 字符需根据其后的字符进一步判断是中文、日文还是韩文
         */
        private fun guessCJKNameStyle(name: String, offset: Int): Int {
            // The method returns on the first letter whose block is Japanese, then Korean, then
            // Chinese, checked in that order. Letters in other blocks, such as Latin, are passed
            // over. If no such letter follows, it returns CJK, and the caller counts that as
            // western.
            var codePoint: Int
            var block: Character.UnicodeBlock

            val length = name.length
            var i = offset
            while (i < length) {
                codePoint = Character.codePointAt(name, i)

                if (Character.isLetter(codePoint)) { // 非 letters 字符先跳过
                    block = Character.UnicodeBlock.of(codePoint)
                    if (isJapanesePhoneticUnicodeBlock(block)) {
                        return FullNameStyle.JAPANESE
                    } else if (isKoreanUnicodeBlock(block)) {
                        return FullNameStyle.KOREAN
                    } else if (isChineseUnicodeBlock(block)) {
                        return FullNameStyle.CHINESE
                    }
                }

                i += Character.charCount(codePoint)
            }
            return FullNameStyle.CJK
        }

    }

    /**
     * These integer codes are what getLanguageStyle and guessCJKNameStyle return. Only CHINESE,
     * JAPANESE and KOREAN select a language in parseLanForTxt.
     */
    interface FullNameStyle {
        companion object {
            const val UNDEFINED = 0
            const val WESTERN = 1
            const val CJK = 2
            const val CHINESE = 3
            const val JAPANESE = 4
            const val KOREAN = 5
        }
    }
}
