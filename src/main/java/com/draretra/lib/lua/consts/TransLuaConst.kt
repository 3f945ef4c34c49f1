package com.draretra.lib.lua.consts

/**
 * When external storage is unavailable, EngineSDK uses the same folder name under the internal
 * files folder.
 */
object TransLuaConst {
    /** The engine's folder under the app's external files. */
    const val DEFAULT_TRANS_ROOT_DIR = "trans"
}
