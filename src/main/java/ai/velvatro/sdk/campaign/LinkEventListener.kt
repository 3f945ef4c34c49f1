/*
 * Receives JSON messages posted from a WebView page through a JavaScript bridge, copies the
 * campaign fields into a ListenerEventProperties and hands it, with the held context, to the event
 * listener callback stored on VelvaTro. A message that fails to parse is logged and dropped before
 * any flag is set or callback runs.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.Context
import android.webkit.JavascriptInterface
import org.json.JSONException
import org.json.JSONObject

class LinkEventListener(var context: Context) {
    /**
     * The annotation exposes this method to page scripts, and WebView invokes it on its own
     * background thread rather than the main thread.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        var campaignId = ""
        var campaignTitle = ""
        var campaignLang = ""
        var user = ""
        var arguments = ""
        var scheme = ""
        var campaignUrl = ""
        var additionalParam = ""
        try {
            val jsonObj = JSONObject(message)
            // campaign_id is optional, while the fields after it are read with getString, which
            // throws when a key is missing; such a message is dropped.
            if(jsonObj.has("campaign_id")) {
                campaignId = jsonObj.getString("campaign_id")
            }
            campaignTitle = jsonObj.getString("campaign_title")
            campaignLang = jsonObj.getString("campaign_lang")
            user = jsonObj.getString("user")
            arguments = jsonObj.getString("arguments")
            scheme = jsonObj.getString("scheme")
            campaignUrl = jsonObj.getString("campaignUrl")
            additionalParam = jsonObj.getString("additionalParam")

        } catch (ex: JSONException) {
            VelvaTroLogger.w("Parsing event listener content is occurs exception." + ex.message)
            return
        }

        // This flag is set only after every required field has parsed, and before the callback is
        // looked up.
        VelvaTro.setToggleClickAppEventListenerCallback(true)

        val listenerEventProperties = ListenerEventProperties()
            .setArguments(arguments)
            .setCampaignId(campaignId)
            .setCampaignTitle(campaignTitle)
            .setCampaignLang(campaignLang)
            .setUser(user)
            .setScheme(scheme)
            .setCampaignUrl(campaignUrl)
            .setAdditionalParam(additionalParam)

        val callback = VelvaTro.getEventListenerCallback()
        // When no callback is registered, the parsed properties are discarded, but the flag set
        // above stays true.
        callback?.onSuccess(context, listenerEventProperties)

    }
}
