package com.draretra.lib.lua.azure.msstt

import com.draretra.lib.lua.entity.TransAzureConfig
import com.draretra.lib.lua.entity.TranslateResponse

/** What a speech assessment needs from its caller: the speech service config, and where its result goes. */
interface STTCallBack {
    /**
     * Asked when a speech service config is needed; null means none is available.
     */
    fun onRenewToken(): TransAzureConfig?
    fun onComplete(response: TranslateResponse)
}
