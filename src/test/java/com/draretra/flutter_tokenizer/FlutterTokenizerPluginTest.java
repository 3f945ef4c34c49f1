/*
 * Checks the tokenizer channel of MainActivity's engine, booting a fresh activity for each test
 * and sending the raw argument, not a map. The assertions fix the token rules: the text between
 * words stays as its own tokens, Japanese splits into words, sentences come back as one-entry maps
 * from sentence text to tokens, and input that is not a string answers null.
 */
package com.draretra.flutter_tokenizer;

import com.draretra.aigrammar.MainActivity;
import com.draretra.aigrammar.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlutterTokenizerPluginTest {
    private BinaryMessenger messenger;

    @Before
    public void launch() {
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private Reply call(String method, Object args) {
        Reply reply = new Reply();
        messenger.callFromDart("com.draretra.dev/flutter_tokenizer", method, args, reply);
        return reply;
    }

    @Test
    public void englishWordsKeepTheTextBetweenThem() {
        // The punctuation and space between words stay together, so ", " is one token and joining
        // all the tokens gives back the input.
        assertEquals(Arrays.asList("Hello", ", ", "world", "!"), call("wordBoundary", "Hello, world!").value);
    }

    @Test
    public void japaneseGoesThroughKuromoji() {
        @SuppressWarnings("unchecked")
        List<String> tokens = (List<String>) call("wordBoundary", "今日は良い天気です。").value;
        assertEquals(Arrays.asList("今日", "は", "良い", "天気", "です", "。"), tokens);
    }

    @Test
    public void textWithoutWordsIsOneTokenAndEmptyIsNone() {
        // A string with no word in it is one token; empty input gives an empty list, not a single
        // empty token.
        assertEquals(Collections.singletonList(" ?! "), call("wordBoundary", " ?! ").value);
        assertEquals(Collections.emptyList(), call("wordBoundary", "").value);
    }

    @Test
    public void sentencesMapToTheirTokens() {
        @SuppressWarnings("unchecked")
        List<Map<String, List<String>>> sentences =
                (List<Map<String, List<String>>>) call("wordBoundariesWithSentences", "Hi there. Bye!").value;
        assertEquals(2, sentences.size());
        // Each sentence key keeps its trailing space, so "Hi there. " ends with the ". " token.
        assertEquals(Arrays.asList("Hi", " ", "there", ". "), sentences.get(0).get("Hi there. "));
        assertEquals(Arrays.asList("Bye", "!"), sentences.get(1).get("Bye!"));
    }

    @Test
    public void nonStringArgumentsAnswerNullAndOtherMethodsAreNotImplemented() {
        // A map in place of a string still answers success, but with a null value.
        Reply reply = call("wordBoundary", Collections.singletonMap("text", "Hello"));
        assertEquals("success null", reply.text);
        assertNull(reply.value);
        assertTrue(call("other", "Hello").text.startsWith("not implemented"));
    }
}
