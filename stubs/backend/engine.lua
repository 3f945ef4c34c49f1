-- Stand-in engine script for the translation backend stand-in (TranslationBackend.java beside this file).
-- It defines the functions LuaCallMethod calls and asks the backend through the `http` function that the
-- engine registers; requests and answers are form-encoded. Rule for text-to-speech: with a voice the
-- answer is an "http" download, else "binary" base64 audio.

-- (byte by byte: LuaJ's gsub mangles replacements that hold "%")
local function encode(value)
  local s, out = tostring(value), {}
  for i = 1, #s do
    local b = s:byte(i)
    out[i] = (b < 128 and s:sub(i, i):match("[%w%-_%.~]")) or string.format("%%%02X", b)
  end
  return table.concat(out)
end
local function decode(value)
  local out, i = {}, 1
  while i <= #value do
    local c = value:sub(i, i)
    if c == "%" then out[#out + 1] = string.char(tonumber(value:sub(i + 1, i + 2), 16)); i = i + 3
    else out[#out + 1] = (c == "+") and " " or c; i = i + 1 end
  end
  return table.concat(out)
end

local function form(fields)
  local parts = {}
  for k, v in pairs(fields) do parts[#parts + 1] = encode(k) .. "=" .. encode(v) end
  return table.concat(parts, "&")
end

local function parse(body)
  local fields = {}
  for k, v in string.gmatch(body or "", "([^&=]+)=([^&]*)") do fields[decode(k)] = decode(v) end
  return fields
end

-- Asks the backend; gives the parsed answer with a numeric code, or the HTTP failure.
local function ask(path, method, fields)
  local response = http(config.endpoint .. path, method, form(fields or {}),
    { ["Content-Type"] = "application/x-www-form-urlencoded" }, 10)
  if response == nil then return { code = -1, message = "no response" } end
  if response.code ~= 200 then return { code = response.code, message = tostring(response.body) } end
  local answer = parse(response.body)
  answer.code = tonumber(answer.code) or -1
  return answer
end

local function done(action, answer)
  if report then report({ action = action, code = answer.code }) end
  return answer
end

function do_translate(text, source, target, ts)
  local answer = ask("/translate", "POST", { text = text, source = source, target = target })
  answer.support_translit = answer.support_translit == "true"
  return done("translate", answer)
end

function do_transliterate(text, target)
  return done("transliterate", ask("/transliterate", "POST", { text = text, target = target }))
end

function do_detect_lang(text, options)
  return done("detect_lang", ask("/detect", "POST", { text = text, scene = options and options.scene or "" }))
end

function do_text_to_speech(text, target, params)
  local answer = ask("/tts", "POST", { text = text, target = target or "", voice = params.voice or "", rate = params.rate or "" })
  if answer.code ~= 0 then return done("text_to_speech", answer) end
  local result
  if answer.type == "http" then
    result = { type = "http", method = "GET", url = answer.url, header = { Accept = "audio/wav" } }
  else
    result = { type = "binary", audio = answer.audio }
  end
  return done("text_to_speech", { code = 0, engine = answer.engine, result = result })
end

function do_speech_to_text(audio, language, duration)
  return done("speech_to_text", ask("/stt", "POST", { audio = audio, language = language, duration = duration }))
end

function get_sdk_config()
  local answer = ask("/sdk_config", "GET")
  if answer.code ~= 0 then return answer end
  return { code = 0, config = { region = answer.region, key = answer.key } }
end

function google_iso6391_to_azure_bcp47_mapping()
  local answer = ask("/bcp47", "GET")
  answer.code = nil
  return answer
end

function get_version()
  return "1.0.0"
end

function get_delimiter()
  return "|"
end
