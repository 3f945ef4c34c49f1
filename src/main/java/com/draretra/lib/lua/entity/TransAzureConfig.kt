package com.draretra.lib.lua.entity

/** The speech service's key and region. */
class TransAzureConfig {
    var key: String? = null
    var region: String? = null

    /**
     * Leaves the key out, so logging this config shows only the region.
     */
    override fun toString(): String {
        return "TransAzureConfig(region=$region)"
    }
}
