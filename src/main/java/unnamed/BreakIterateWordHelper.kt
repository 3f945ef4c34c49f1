/*
 * Splits text into word spans keyed by half-open character ranges, caching each result under a
 * caller-supplied tag. splitWord checks an LRU cache and otherwise calls iterate. iterate runs a
 * word BreakIterator over the text; for Japanese text it sends the iterator's pieces to
 * JpTokenizer to be re-tokenized. Both paths drop unwanted pieces through checkWord and store the
 * rest in insertion order in BreakWordRes.
 */
package unnamed

import android.graphics.Point

import androidx.collection.LruCache

import com.draretra.jp_tokenizer.JPToken
import com.draretra.jp_tokenizer.JpTokenizer

import java.text.BreakIterator

object BreakIterateWordHelper {

    private const val TAG = "BreakIterateWordHelper"

    data class BreakWordKey(
        val point: Point,
        val inputText: String
    )

    private var caches: LruCache<String, BreakWordRes>? = null

    /**
     * The cache key is only the tag, not the text, so a later call with the same tag and different
     * text gets the earlier result. Null or empty input returns null and never touches the cache,
     * which is created on first use with 64 entries.
     */
    fun splitWord(tag: String, inputText: String?): BreakWordRes? {
        if (inputText.isNullOrEmpty()) {
            return null
        }
        if (caches == null) {
            caches = LruCache(64)
        }
        var wordRes: BreakWordRes? = caches?.get(tag)
        if (wordRes == null) {
            wordRes = iterate(inputText)
            caches?.put(tag, wordRes)
        }
        return wordRes
    }

    private fun iterate(inputText: String?): BreakWordRes {
        if (inputText.isNullOrEmpty()) {
            return BreakWordRes()
        }
        val wordIterator = BreakIterator.getWordInstance()
        wordIterator.setText(inputText)
        // This one check on the whole string picks the branch, so the entire text goes through a
        // single path.
        val isJapanese = JpTokenizer.getInstance().isJapanese(inputText)
        val start = wordIterator.first()

        return if (isJapanese) {
            processJapaneseText(inputText, wordIterator, start)
        } else {
            processNonJapaneseText(inputText, wordIterator, start)
        }
    }

    /**
     * A piece is kept only if it passes every test, e.g. " ", "[ab1]", "," and any piece
     * containing a surrogate char are all rejected.
     */
    private fun checkWord(res: String): Boolean {
        return res.isNotBlank()
                && !(res.matches(Regex("\\[[a-z0-9]*\\]")))
                && !containsEmoji(res)
                && !isPunctuation(res)
    }

    /**
     * Each pair of consecutive boundaries forms one span. For "Hi, you" the boundaries are
     * 0,2,3,4,7, giving (0,2) "Hi", (2,3) ",", (3,4) " " and (4,7) "you"; only "Hi" and "you" are
     * stored.
     */
    private fun processNonJapaneseText(
        inputText: String, wordIterator: BreakIterator, start: Int
    ): BreakWordRes {
        var s = start
        var e = wordIterator.next()
        var word: String
        val splitWord = BreakWordRes()
        while (e != BreakIterator.DONE) {
            word = inputText.substring(s, e)
            if (checkWord(word)) {
                splitWord.putWord(Point(s, e), word)
            }
            s = e
            e = wordIterator.next()
        }
        return splitWord
    }

    private fun processJapaneseText(
        inputText: String, wordIterator: BreakIterator, start: Int
    ): BreakWordRes {
        if (jpWordCaches == null) {
            jpWordCaches = LruCache(100)
        }
        var s = start
        var e = wordIterator.next()
        val preTokenized = ArrayList<JPToken>()
        var word: String
        while (e != BreakIterator.DONE) {
            word = inputText.substring(s, e)
            // Only the surface text is set; the tokenizer receives these raw iterator pieces as
            // its starting tokens.
            preTokenized.add(JPToken(word, null, null, false))
            s = e
            e = wordIterator.next()
        }
        val splitWord = BreakWordRes()
        val tokens = preTokenized.toTypedArray()
        if (tokens.isNotEmpty()) {
            val result = JpTokenizer.getInstance().tokenizeWithPreTokenized(tokens, inputText)
            var position = 0 // 用于追踪当前位置
            result?.forEach { token ->
                (token as? JPToken)?.let { jpToken ->
                    val surface = jpToken.surface
                    val userDictEntry = jpToken.isUserDictEntry
                    surface?.let {
                        if (checkWord(surface)) {
                            // The tokenizer's output carries no offsets, so each surface is found
                            // again by searching from the end of the previous match. This makes
                            // repeated words map to successive occurrences, and a surface that is
                            // not found after position is dropped.
                            val startIndex = inputText.indexOf(surface, position)
                            if (startIndex != -1) {
                                val endIndex = startIndex + surface.length
                                position = endIndex // 更新位置
                                splitWord.putWord(Point(startIndex, endIndex), surface)
                                if (userDictEntry) {
                                    // User-dictionary surfaces are kept keyed by their hash code,
                                    // and equal hashes overwrite each other.
                                    jpWordCaches?.put(surface.hashCode(), surface)
                                }
                            }
                        }
                    }
                }
            }
        }
        return splitWord
    }

    /**
     * Public and created lazily with 100 entries on the first Japanese run, so it stays null until
     * then.
     */
    var jpWordCaches: LruCache<Int, String>? = null

    private fun isPunctuation(txt: String): Boolean {
        // 正则表达式匹配所有标点符号
        val punctuationRegex = "\\p{Punct}".toRegex()
        return punctuationRegex.matches(txt)
    }

    /**
     * Point.x is the inclusive start and Point.y the exclusive end. Point compares by x and y, so
     * lookups work with a newly built Point.
     */
    class BreakWordRes {
        var res: LinkedHashMap<Point, String> = linkedMapOf()

        fun putWord(point: Point, word: String) {
            res[point] = word
        }

        fun getWord(point: Point?): String? {
            return if (point != null) {
                res[point]
            } else null
        }

        /**
         * Spans are half-open: position 3 falls in (3, 5), not in (1, 3). Linear scan in insertion
         * order.
         */
        fun getPointByPosition(position: Int): Point? {
            // 遍历所有的Point对象
            res.keys.forEach { point: Point ->
                // 检查给定的position是否在point范围内
                if (position >= point.x && position < point.y) {
                    return point
                }
            }
            // 如果没有找到匹配的Point对象，则返回null
            return null
        }
    }

    private fun containsEmoji(input: String): Boolean {
        for (char in input) {
            // Any surrogate half counts, so every character outside the Basic Multilingual Plane
            // is treated as an emoji.
            if (Character.isSurrogate(char)) {
                return true
            }

            val block = Character.UnicodeBlock.of(char)
            if (block == Character.UnicodeBlock.EMOTICONS ||
                block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS ||
                block == Character.UnicodeBlock.TRANSPORT_AND_MAP_SYMBOLS
            ) {
                return true
            }
        }
        return false
    }
}
