package com.draretra.lib.lua.core

/** Where the translation backend is: its endpoint url and its public key. */
interface EnvHandler {
    /**
     * EngineSDK appends "/engine.lua" to this value, so it should have no trailing slash.
     */
    fun obtainEndPoint(): String
    fun obtainPublicKey(): String
}
