/*
 * Takes share requests that page script posts as JSON strings and either opens the target app
 * directly or hands the parsed fields to a callback that the host registered with VelvaTro.
 * postMessage parses the message into local strings, then checks
 * VelvaTro.getShareListenerCallback(): with no callback it fires an ACTION_VIEW intent for the
 * target scheme, and with one it builds ListenerShareProperties and passes it on with the held
 * context.
 */
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.widget.Toast
import org.json.JSONException
import org.json.JSONObject

class LinkShareListener(var context: Context) {

    /**
     * The annotation makes this method callable from JavaScript once the object is added to a
     * WebView.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        // An empty message is ignored entirely, with no intent, toast or callback.
        if (!TextUtils.isEmpty(message)) {

            var target = ""
            var share = ""
            // Default prompt, kept whenever no_install_prompt is absent or parsing fails before
            // reaching it.
            var error = "That social media platform is not installed."

            var campaignId = ""
            var campaignTitle = ""
            var campaignLang = ""
            var campaignUrl = ""
            var user = ""
            var shareLink = ""
            var shareText = ""

            // Fields are read in order; everything after the first missing one stays empty.
            try {
                val json = JSONObject(message)
                target = json.getString("target_scheme")
                share = json.getString("sharing_text")

                // The key is optional, so it is checked first; getString on a missing key would
                // throw and leave every later field empty.
                if (json.has("no_install_prompt"))
                    error = json.getString("no_install_prompt")

                campaignId = json.getString("campaign_id")
                campaignTitle = json.getString("campaign_title")
                campaignLang = json.getString("campaign_lang")
                campaignUrl = json.getString("campaign_url")
                user = json.getString("user")
                shareLink = json.getString("share_link")
                shareText = json.getString("share_text")
            } catch (e: JSONException) {
                VelvaTroLogger.w("Parsing scheme contents of social media is occurs exception." + e.message)
            }

            val listener = VelvaTro.getShareListenerCallback()
            if (listener == null) {
                /* 직접 공유앱을 호출 할 때 */
                try {
                    val shareIntent = Intent(Intent.ACTION_VIEW, Uri.parse(target))
                    shareIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector keeps resolution implicit, so only
                    // activities that accept BROWSABLE views of the scheme can receive it.
                    shareIntent.component = null
                    shareIntent.selector = null
                    context.startActivity(shareIntent)
                } catch (e: ActivityNotFoundException) {
                    VelvaTroLogger.w("Social media is not installed yet." + e.message)
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                }
            } else {
                /* 공유앱 호출을 1.개발사에서 커스텀할때 */
                val properties = ListenerShareProperties()
                    .setTargetScheme(target)
                    .setSharingText(share)
                    .setNoInstallPrompt(error)
                    .setCampaignId(campaignId)
                    .setShareLink(shareLink)
                    .setShareText(shareText)
                    .setCampaignTitle(campaignTitle)
                    .setCampaignLang(campaignLang)
                    .setCampaignUrl(campaignUrl)
                    .setUser(user)
                // Fields may still be empty strings after a parse failure, so the callback must
                // cope with them.
                listener.onSuccess(context, properties)
            }
        }
    }
}
