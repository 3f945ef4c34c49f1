/*
 * Tokenizes text for Dart over a method channel. Each call passes the text as a String.
 * "wordBoundary" gets back a token list, and "wordBoundariesWithSentences" gets a list of
 * one-entry maps from each sentence to its tokens. Sentences are split with
 * java.text.BreakIterator, and words come from BreakIterateWordHelper. buildTokensWithSeparators
 * then adds the gaps between those words, so the tokens cover the text.
 */
package com.draretra.flutter_tokenizer

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.text.BreakIterator
import java.util.ArrayList

import unnamed.BreakIterateWordHelper

class FlutterTokenizerPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel: MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.draretra.dev/flutter_tokenizer")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // A missing or non-String argument gets a null result rather than an error, before the method
    // name is even checked.
    val arguments = call.arguments as? String
    if(arguments == null){
      result.success(null)
      return
    }
    if (call.method == "wordBoundary") {
      result.success(wordBoundary(arguments))
    } else if (call.method == "wordBoundariesWithSentences") {
      result.success(wordBoundariesWithSentences(arguments))
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  // Splits the text into words, keeping the text between them as separate tokens
  private fun wordBoundary(sentence: String): ArrayList<String> =
    BreakIterateWordHelper.splitWord(sentence.hashCode().toString(), sentence)?.res?.values?.toTypedArray().let {
      // When no words come back, the whole text becomes a single token, or the list stays empty
      // for empty text.
      if(it.isNullOrEmpty()){
        val words = arrayListOf<String>()
        if(sentence.isNotEmpty()){
          words.add(sentence)
        }
        words
      }else{
        buildTokensWithSeparators(sentence, it.toList())
      }
    }


  // Splits the text into sentences and maps each non-empty sentence to its word tokens
  private fun wordBoundariesWithSentences(sentence: String):ArrayList<Map<String, MutableList<String>>>{
    val result = arrayListOf<Map<String, MutableList<String>>>()
    val sentences = BreakIterator.getSentenceInstance()
    sentences.setText(sentence)
    // first() and next() return boundary offsets, and each sentence is the substring between two
    // consecutive offsets; for empty text next() returns DONE at once, so the list is empty.
    var start = sentences.first()
    var end = sentences.next()
    while (end != BreakIterator.DONE) {
      val sub = sentence.substring(start, end)
      if(sub.isNotEmpty()) result.add(mapOf(sub to wordBoundary(sub)))
      start = end
      end = sentences.next()
    }
    return result
  }

  private fun buildTokensWithSeparators(
    sentence: String,
    words: List<String>
  ): ArrayList<String> {
    val result = arrayListOf<String>()
    var cursor = 0

    for (word in words) {
      // Searching from cursor keeps tokens in text order; a word not found after cursor is
      // skipped, and its text ends up inside the next separator or the tail. Example: "Hi, there!"
      // with words [Hi, there] gives cursor 0→2→9 and the tokens [Hi, ", ", there, !].
      val index = sentence.indexOf(word, cursor)
      if (index == -1) continue

      if (index > cursor) {
        val sep = sentence.substring(cursor, index)
        if (sep.isNotEmpty()) {
          result.add(sep)
        }
      }

      result.add(word)
      // Moving past the matched word stops a repeated word from matching the same position twice.
      cursor = index + word.length
    }

    if (cursor < sentence.length) {
      val tail = sentence.substring(cursor)
      if (tail.isNotEmpty()) {
        result.add(tail)
      }
    }

    return result
  }
}
