// Stand-in for the product's translation backend, which cannot be had: a small HTTP server on a free
// loopback port. It serves the engine script (engine.lua beside this file) under <url>/engine.lua and
// answers the script's form-encoded requests from their input: the stand-in translation is the text marked
// with the target language; transliteration spells each letter by its Unicode name; the language guess
// follows the script of the letters; speech is a 440 Hz tone of 0.1 s per character (16 kHz mono WAV); a
// speech upload is answered with the length of its audio. Text starting with "#429" is answered 429.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TranslationBackend {
    private final HttpServer server;

    private TranslationBackend(HttpServer server) {
        this.server = server;
    }

    public static TranslationBackend start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        TranslationBackend backend = new TranslationBackend(server);
        server.createContext("/draretra/", backend::handle);
        server.start();
        return backend;
    }

    /** The endpoint to hand to the engine. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/draretra";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/draretra".length());
        Map<String, String> in = parse(exchange.getRequestURI().getRawQuery());
        in.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String text = in.getOrDefault("text", "");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("code", "0");
        if (text.startsWith("#429")) {
            send(exchange, 429, "text/plain", "rate limited".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (path) {
            case "/engine.lua":
                try (InputStream script = TranslationBackend.class.getResourceAsStream("engine.lua")) {
                    send(exchange, 200, "text/plain", readAll(script));
                }
                return;
            case "/audio":
                send(exchange, 200, "audio/wav", wav(text));
                return;
            case "/translate":
                if (text.isEmpty()) {
                    fail(out, "text is empty");
                    break;
                }
                String source = in.getOrDefault("source", "auto");
                out.put("result", "[" + in.get("target") + "] " + text);
                out.put("src_lang", "auto".equals(source) ? guess(text) : source);
                out.put("dst_lang", in.get("target"));
                out.put("engine", "google");
                out.put("support_translit", String.valueOf(text.chars().allMatch(c -> c < 128)));
                break;
            case "/transliterate":
                if (text.isEmpty()) {
                    fail(out, "text is empty");
                    break;
                }
                out.put("result", transliterate(text));
                out.put("src_lang", guess(text));
                out.put("dst_lang", in.get("target"));
                out.put("engine", "google");
                break;
            case "/detect":
                out.put("lang", guess(text));
                break;
            case "/tts":
                if (text.isEmpty()) {
                    fail(out, "text is empty");
                    break;
                }
                out.put("engine", "azure");
                if (in.getOrDefault("voice", "").isEmpty()) {
                    out.put("type", "binary");
                    out.put("audio", Base64.getEncoder().encodeToString(wav(text)));
                } else {
                    out.put("type", "http");
                    out.put("url", url() + "/audio?text=" + URLEncoder.encode(text, "UTF-8"));
                }
                break;
            case "/stt":
                byte[] audio = Base64.getMimeDecoder().decode(in.getOrDefault("audio", ""));
                if (audio.length <= 44) {
                    fail(out, "no audio");
                    break;
                }
                out.put("result", String.format(Locale.ROOT, "speech of %.1f seconds", (audio.length - 44) / 32000.0));
                out.put("src_lang", in.get("language"));
                out.put("engine", "azure");
                break;
            case "/sdk_config":
                out.put("region", "local");
                out.put("key", "stand-in-key");
                break;
            case "/bcp47":
                for (String pair : new String[]{"en=en-US", "ja=ja-JP", "ko=ko-KR", "fr=fr-FR", "de=de-DE", "es=es-ES", "pt-BR=pt-BR"}) {
                    out.put(pair.split("=")[0], pair.split("=")[1]);
                }
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/x-www-form-urlencoded", form(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(Map<String, String> out, String message) {
        out.put("code", "1");
        out.put("message", message);
    }

    static String guess(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA) return "ja";
            if (script == Character.UnicodeScript.HANGUL) return "ko";
            if (script == Character.UnicodeScript.CYRILLIC) return "ru";
            if (script == Character.UnicodeScript.ARABIC) return "ar";
        }
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh-CN" : "en";
    }

    /** Each non-Latin letter as the last word of its Unicode name, e.g. こ -> ko. */
    static String transliterate(String text) {
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(c -> {
            String name = Character.getName(c);
            boolean spell = Character.isLetter(c) && c >= 128 && name != null;
            out.append(spell ? name.substring(name.lastIndexOf(' ') + 1).toLowerCase(Locale.ROOT) : new String(Character.toChars(c)));
        });
        return out.toString();
    }

    public static byte[] wav(String text) {
        int samples = 1600 * Math.max(1, text.length());
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        return buffer.array();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String form(Map<String, String> fields) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (out.length() > 0) out.append('&');
            out.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
