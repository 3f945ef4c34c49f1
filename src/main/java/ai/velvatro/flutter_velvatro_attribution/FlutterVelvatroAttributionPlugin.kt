/*
 * Forwards calls from a Flutter method channel to an attribution and campaign SDK, and sends the
 * SDK's listener results back to Dart on the same channel. onMethodCall picks a private handler by
 * method name; most handlers read a map argument, fill in defaults for missing keys, call the SDK,
 * and the call then returns success(null). Profile fields from login, register, setAppUser and
 * setAppUserInfo are cached in the plugin's fields so autoInstance can hand them to the SDK when
 * it starts. Each with*Callback handler registers an SDK listener that turns the SDK payload into
 * plain maps, posts to the main looper and calls a Dart method named after it with a "CB" suffix.
 * onAttachedToEngine must run before any call (it sets the channels and context), and
 * onAttachedToActivity must run before any handler that uses activity, because lateinit fields
 * throw if read before assignment.
 */
package ai.velvatro.flutter_velvatro_attribution

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.campaign.properties.ListenerRedirectProperties
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import ai.velvatro.sdk.events.VelvaTroEvent
import ai.velvatro.sdk.request.event.VelvaTroCustomProperties
import ai.velvatro.sdk.request.response.EventResponse
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Bridges the Flutter method channel to the VelvaTro SDK. It keeps the last user profile received
 * from Dart so it can be replayed when the SDK is initialised. SDK callbacks are forwarded back to
 * Dart as "<name>CB" method calls on the same channel.
 */
class FlutterVelvatroAttributionPlugin: FlutterPlugin, MethodCallHandler,ActivityAware, Application.ActivityLifecycleCallbacks, EventChannel.StreamHandler{
  /**
   * Set to true only by autoInstance. It blocks a second initialisation, and setAppUser and
   * setAppUserInfo only forward to the SDK once it is set.
   */
  private var velvatroSdkIsInit = false
  /**
   * The application context from the engine binding. autoInstance casts it to Application.
   */
  private lateinit var context: Context
  /**
   * Applied once to FlutterVelvatroLogger when the plugin attaches to the engine.
   */
  private var logEnabled: Boolean = true

  /**
   * Dart must open channels with exactly these names, or calls on either side never reach the
   * other.
   */
  private val METHOD_CHANNEL: String = "flutter_velvatro_attribution"
  private val EVENT_CHANNEL: String = "flutter_velvatro_attribution/event"

  /**
   * Set by the event, redirect, point and share listeners to the campaign Activity the SDK
   * reported, so that a later closeCampaignPage call from Dart can finish it.
   */
  var clickEventCampaignActivity:Activity? = null

  private var eventSink: EventChannel.EventSink? = null

  /**
   * Cached profile, where "" or an empty list means the value was not supplied. Nulls from Dart
   * are coalesced before storing, so these fields never hold null.
   */
  private var userId: String = ""
  private var userLevel: String = ""
  private var nickName: String = ""
  private var avatar: String = ""
  private var tags: List<String> = emptyList()
  private var inviteCode: String = ""

  /**
   * Reassigned on both first attach and reattach after a config change, so SDK calls always get
   * the most recently bound Activity.
   */
  private lateinit var activity: Activity

  private lateinit var eventChannel: EventChannel
  lateinit var methodChannel: MethodChannel
  /**
   * Registers this instance as the handler for both channels and captures the application context.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL)
    methodChannel.setMethodCallHandler(this)
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, EVENT_CHANNEL)
    eventChannel.setStreamHandler(this)
    context = flutterPluginBinding.applicationContext
    FlutterVelvatroLogger.setLogEnabled(logEnabled)
  }

  /**
   * The SDK logger is enabled on every incoming call, whatever the method. Handlers that throw
   * IllegalArgumentException leave this method before result.success is reached.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    VelvaTro.enableLogger()
    VelvaTroLogger.i("call.method:"+call.method)
    when (call.method) {
      "autoInstance" -> autoInstance(call)
      "setAppUser" ->  setAppUser(call)
      "setAppUserInfo" ->  setAppUserInfo(call)
      "loadUrl" -> loadUrl(call)
      "setLang" -> setLang(call)
      "register" -> register(call)
      "login" -> login(call)
      "logout" -> logout()
      "customEvent" -> customEvent(call)
      "closeCampaignPage" -> closeCampaignPage()
      "setSimpleParameterMode" -> setSimpleParameterMode()
      "setIdSimpleMode" -> setIdSimpleMode()
      "loadDelayRedirectUrl" -> loadDelayRedirectUrl()
      "enableLogger" -> VelvaTro.enableLogger()
      "setLaunchCampaignDelay" -> setLaunchCampaignDelay(call)
      "setInitTitle" -> setInitTitle(call)
      "setTitleSize" -> setTitleSize(call)
      "setNightMode" -> setNightMode(call)
      "setScreenOrientationAll" -> setScreenOrientationAll()
      "withPointListenerCallback" -> withPointListenerCallback()
      "withShareListenerCallback" -> withShareListenerCallback()
      "withRedirectListenerCallback" -> withRedirectListenerCallback()
      "withEventListenerCallback" -> withEventListenerCallback()
      "withLoginListenerCallback" -> withLoginListenerCallback()
      "withRegListenerCallback" -> withRegListenerCallback()
      "withCampaignDestroyCallback" -> withCampaignDestroyCallback()
      "withCampaignCreateCallback" -> withCampaignCreateCallback()
      "withEventCallback" -> withEventCallback()
      "codeSearch" -> codeSearch(call)
      else -> {
        // The return is needed because a Result may be answered only once, and falling through
        // would also send success.
        result.notImplemented()
        return
      }
    }
    // Success is sent as soon as the handler returns, before any asynchronous SDK outcome. Those
    // outcomes reach Dart later as separate "CB" method calls.
    result.success(null)
  }


  /**
   * Uses the bound activity, so it fails if no activity has attached yet.
   */
  private fun loadDelayRedirectUrl() {
    VelvaTro.Campaign
            .loadDelayRedirectUrl(activity)
  }

  fun setScreenOrientationAll() {
    VelvaTro.Campaign.setScreenOrientationAll()
  }

  /**
   * A non-map argument throws. A missing or null "nightMode" key turns night mode off.
   */
  fun setNightMode(call: MethodCall){
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val nightMode = call.argument<Boolean>("nightMode")

    VelvaTro.Campaign.setNightMode(nightMode ?: false)

  }

  /**
   * A missing "title" sets an empty title.
   */
  fun setInitTitle(call: MethodCall){
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val title = call.argument<String>("title")

    VelvaTro.Campaign.setInitTitle(title ?: "")

  }
  /**
   * A missing or null "titleSize" falls back to 16. For example, {"titleSize": null} results in
   * setTitleSize(16).
   */
  fun setTitleSize(call: MethodCall){
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val titleSize = call.argument<Int>("titleSize")

    VelvaTro.Campaign.setTitleSize(titleSize ?: 16)

  }
  /**
   * Finishes the last campaign Activity reported by a listener and then forgets it. A second call,
   * or a call before any listener has fired, does nothing.
   */
  private fun closeCampaignPage() {
    clickEventCampaignActivity?.let {
      it.finish()
      clickEventCampaignActivity = null

    }
  }

  /**
   * A missing "delayTime" passes 0 to the SDK.
   */
  private fun setLaunchCampaignDelay(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val delayTime = call.argument<Int>("delayTime")

    VelvaTro.Campaign.setLaunchCampaignDelay(delayTime ?: 0)

  }

  /**
   * The code is logged at error level before the event is built and submitted. A missing "code"
   * searches with "".
   */
  private fun codeSearch(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val code = call.argument<String>("code") ?: ""

    FlutterVelvatroLogger.e("codeSearch:$code")
    VelvaTro.DefaultEvent.codeSearch(activity, code).build()
  }

  /**
   * Every profile field is overwritten, including ones absent from the map. A register call
   * carrying only "userId" therefore resets a nickName cached by an earlier login to "".
   */
  private fun register(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    userId = call.argument<String>("userId") ?: ""
    nickName = call.argument<String>("nickName") ?: ""
    avatar = call.argument<String>("avatar") ?: ""
    inviteCode = call.argument<String>("inviteCode") ?: ""
    tags = call.argument<List<String>>("tags") ?: emptyList()

    VelvaTro.DefaultEvent.register(activity, userId,
            nickName, avatar,
            tags.toTypedArray(), inviteCode
    ).build()
  }

  /**
   * Converts an event response into nested maps Dart can decode. Null linkData keys and values
   * become "", so two null keys collapse into a single "" entry. start, end and status are sent as
   * strings. onFailure is empty, so Dart receives nothing when the SDK reports a failure.
   */
  private fun withEventCallback() {
    VelvaTro.withEventCallback(object: VelvaTroEvent.VelvaTroEventCallback {
      override fun onSuccess(response: EventResponse) {

        val linkData = mutableMapOf<String,String>()
        response.linkData.forEach{
          linkData[it.key ?: ""] = it.value ?: ""
        }
        val campaignData = mutableMapOf<String,Any?>()
        campaignData["campaignId"] = response.campaignData.campaignId
        campaignData["title"] = response.campaignData.title
        campaignData["start"] = response.campaignData.start.toString()
        campaignData["end"] = response.campaignData.end.toString()
        campaignData["status"] = response.campaignData.status.toString()

        val fromUser = mutableMapOf<String,Any?>()
        fromUser["userId"] = response.fromUser.userId
        fromUser["inviteCode"] = response.fromUser.inviteCode


        val map = mapOf("linkHashId" to response.linkHashId,
                "blackBox" to response.blackbox,
                "deviceStatus" to response.deviceStatus,
                "linkData" to linkData,
                "campaignData" to campaignData,
                "fromUser" to fromUser

        )

        // invokeMethod must run on the main thread, and the SDK may call back on any thread, so
        // the call is posted to the main looper.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
          // Any exception from the channel call is logged and swallowed here, so it does not
          // propagate out of the posted Runnable on the main thread.
          try {
            methodChannel.invokeMethod("withEventCallbackCB", map)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

      override fun onFailure(code: Int, msg: String) {
      }

    })
  }
  private fun withEventListenerCallback() {

    // Forwards the listener's arguments, scheme, campaign URL and extra parameter to Dart
    // unchanged.
    VelvaTro.withEventListenerCallback(object : CampaignBuilder.EventListenerCallback{
      override fun onSuccess(
          campaignActivity: Context,
          listenerEventProperties: ListenerEventProperties
      ) {
        //夸平台用户行为回调时发生的
        val map = mapOf("arguments" to listenerEventProperties.arguments,
                "scheme" to listenerEventProperties.scheme,
                "campaignUrl" to listenerEventProperties.campaignUrl,
                "additionalParam" to listenerEventProperties.additionalParam,
        )

        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            // If the SDK passes a Context that is not an Activity, this cast throws, so
            // invokeMethod is skipped and Dart is not notified. Only the log line remains.
            clickEventCampaignActivity = campaignActivity as Activity
            methodChannel.invokeMethod("withEventListenerCallbackCB", map)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }


      }
    })
  }


  private fun withRedirectListenerCallback() {
    VelvaTro.withRedirectListenerCallback(object:CampaignBuilder.RedirectListenerCallback{
      override fun onSuccess(campaignActivity: Context, listenerRedirectProperties: ListenerRedirectProperties) {

        //获取返回红包信息等信息
        val kvData = mutableMapOf<String,String>()
        // When rewardInfo or its kvData is null, an empty map is sent. Null keys and values become
        // "", as in the event callback.
        listenerRedirectProperties.rewardInfo?.kvData?.forEach{
          kvData[it.key ?: ""] = it.value ?: ""
        }
        // Uses the SDK accessor geTitle. A null rewardInfo or null title yields "".
        val title = listenerRedirectProperties.rewardInfo?.geTitle() ?: ""


        val map = mapOf("campaignId" to listenerRedirectProperties.campaignId,
                "campaignTitle" to listenerRedirectProperties.campaignTitle,
                "campaignLang" to listenerRedirectProperties.campaignLang,
                "campaignUrl" to listenerRedirectProperties.campaignUrl,
                "user" to listenerRedirectProperties.user,
                "type" to listenerRedirectProperties.type,
                "appUrl" to listenerRedirectProperties.appUrl,
                "rewardTitle" to title,
                "kvData" to kvData
        )

        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            clickEventCampaignActivity = campaignActivity as Activity


            methodChannel.invokeMethod("withRedirectListenerCallbackCB", map)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }

      }

    })
  }
  /**
   * Sends the campaign's title, language, URL, user and position to Dart, and records the campaign
   * Activity for closeCampaignPage.
   */
  private fun withPointListenerCallback() {
    VelvaTro.withPointListenerCallback(object: CampaignBuilder.PointListenerCallback{
      override fun onSuccess(campaignActivity: Context, listenerPointProperties: ListenerPointProperties) {
        val map = mapOf("campaignTitle" to listenerPointProperties.campaignTitle,
                "campaignLang" to listenerPointProperties.campaignLang,
                "campaignUrl" to listenerPointProperties.campaignUrl,
                "user" to listenerPointProperties.user,
                "position" to listenerPointProperties.position
        )
        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            clickEventCampaignActivity = campaignActivity as Activity

            methodChannel.invokeMethod("withPointListenerCallbackCB", map)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }
    })
  }
  /**
   * Sends the share details to Dart, and records the campaign Activity for closeCampaignPage.
   */
  private fun withShareListenerCallback() {
    VelvaTro.withShareListenerCallback(object: CampaignBuilder.ShareListenerCallback{
      override fun onSuccess(campaignActivity: Context, listenerShareProperties: ListenerShareProperties) {

        val map = mapOf("campaignId" to listenerShareProperties.campaignId,
                "targetScheme" to listenerShareProperties.targetScheme,
                "noInstallPrompt" to listenerShareProperties.noInstallPrompt,
                "shareLink" to listenerShareProperties.shareLink,
                "shareText" to listenerShareProperties.shareText,

                "sharingText" to listenerShareProperties.sharingText
        )

        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            clickEventCampaignActivity = campaignActivity as Activity

            methodChannel.invokeMethod("withShareListenerCallbackCB", map)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

    })
  }
  /**
   * Sends "" as the argument with a Result whose methods ignore Dart's reply, including the case
   * where no Dart handler exists. The campaign Context is not stored, so closeCampaignPage cannot
   * close a page reported here.
   */
  private fun withLoginListenerCallback() {
    VelvaTro.withLoginListenerCallback(object: CampaignBuilder.LoginListenerCallback{
      override fun onSuccess(campaignActivity: Context) {
        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            methodChannel.invokeMethod("withLoginListenerCallbackCB", "", object : MethodChannel.Result {
              override fun success(result: Any?) {}
              override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
              override fun notImplemented() {}
            })
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }
    })
  }
  /**
   * Works the same way as the login listener, sending "" to Dart and ignoring Dart's reply.
   */
  private fun withRegListenerCallback() {
    VelvaTro.withRegListenerCallback(object: CampaignBuilder.RegListenerCallback{
      override fun onSuccess(campaignActivity: Context) {
        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            methodChannel.invokeMethod("withRegListenerCallbackCB", "", object : MethodChannel.Result {
              override fun success(result: Any?) {}
              override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
              override fun notImplemented() {}
            })
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

    })
  }

  /**
   * Each pair is added in the map's iteration order. An empty or missing "eventKeyValue" still
   * sends the event, with no properties.
   */
  private fun customEvent(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val eventId = call.argument<String>("eventId") ?: ""
    val eventKeyValue = call.argument<Map<String, String>>("eventKeyValue") ?: emptyMap()

    val properties = VelvaTroCustomProperties()

    for ((key, value) in eventKeyValue) {
      properties.addKeyValue(key, value)
    }

    VelvaTro.customEvent(activity, eventId).setCustomProperties(properties).build()
  }

  /**
   * The cached profile fields are kept, so a later autoInstance in the same engine still sends the
   * previous user's values.
   */
  private fun logout() {
    VelvaTro.DefaultEvent.logout(activity).build()
  }
  private fun setIdSimpleMode() {
    VelvaTro.setIdSimpleMode()
  }
  private fun setSimpleParameterMode() {
    VelvaTro.setSimpleParameterMode()
  }
  /**
   * Overwrites all five cached profile fields, with defaults for missing keys, in the same way as
   * register.
   */
  private fun login(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }

    userId = call.argument<String>("userId") ?: ""
    nickName = call.argument<String>("nickName") ?: ""
    avatar = call.argument<String>("avatar") ?: ""
    inviteCode = call.argument<String>("inviteCode") ?: ""
    tags = call.argument<List<String>>("tags") ?: emptyList()

    VelvaTro.DefaultEvent.login(activity, userId,
            nickName, avatar,
            tags.toTypedArray(), inviteCode ).build()
  }


  /**
   * Dart receives only the campaign URL as the argument.
   */
  private fun withCampaignCreateCallback() {
    VelvaTro.withCampaignCreateCallback(object: CampaignBuilder.CampaignCreateCallback{
      override fun onSuccess(campaignActivity: Context, campaignCallbackProperties: CampaignCallbackProperties) {
        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            methodChannel.invokeMethod("withCampaignCreateCallbackCB", campaignCallbackProperties.campaignUrl)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception:$e")
          }
        }
      }

    })
  }

  /**
   * Works the same way as the create callback, sending only the campaign URL.
   */
  private fun withCampaignDestroyCallback() {
    VelvaTro.withCampaignDestroyCallback(object: CampaignBuilder.CampaignDestroyCallback{
      override fun onSuccess(campaignActivity: Context, campaignCallbackProperties: CampaignCallbackProperties) {
        val handler = Handler(Looper.getMainLooper())

        handler.post {
          try {
            methodChannel.invokeMethod("withCampaignDestroyCallbackCB", campaignCallbackProperties.campaignUrl)
          } catch (e:Exception){
            FlutterVelvatroLogger.e("Exception:$e")

          }

        }
      }

    })
  }

  /**
   * A missing "url" is passed to the SDK as "".
   */
  private fun loadUrl(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val url = call.argument<String>("url") ?: ""

    VelvaTro.Campaign.loadUrl(activity, url).build()
  }

  /**
   * A missing "lang" is passed to the SDK as "".
   */
  private fun setLang(call: MethodCall){
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val lang = call.argument<String>("lang")

    VelvaTro.Campaign.setLang(lang ?: "")
  }

  private fun setAppUser(call: MethodCall){
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // The values are stored even before initialisation, so autoInstance can pick them up. The SDK
    // itself is only called once velvatroSdkIsInit is true.
    userId = call.argument<String>("userId") ?: ""
    userLevel = call.argument<String>("userLevel") ?: ""

    if(!velvatroSdkIsInit){
      return
    }

    // userLevel is sent to the SDK only here, because autoInstance does not replay it. A
    // setAppUser call made before initialisation keeps the userId for autoInstance but not the
    // level.
    VelvaTro.setAppUser(userId, userLevel)
  }

  /**
   * Before initialisation the values are only cached, and autoInstance passes them to the SDK
   * later. After initialisation they are forwarded at once.
   */
  private fun setAppUserInfo(call: MethodCall){
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    userId = call.argument<String>("userId") ?: ""
    nickName = call.argument<String>("nickName") ?: ""
    avatar = call.argument<String>("avatar") ?: ""
    inviteCode = call.argument<String>("inviteCode") ?: ""
    tags = call.argument<List<String>>("tags") ?: emptyList()

    if(!velvatroSdkIsInit){
      return
    }
    VelvaTro.setAppUserInfo(userId, nickName, avatar, tags.toTypedArray(), inviteCode )
  }


  /**
   * The initialisation check comes before argument validation, so any repeat call returns without
   * touching its arguments. A missing "projectID", "appKey" or "appSecret" is passed as "".
   */
  private fun autoInstance(call: MethodCall){
    if(velvatroSdkIsInit){
      return
    }
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val projectId = call.argument<String>("projectID") ?: ""
    val appKey = call.argument<String>("appKey") ?: ""
    val appSecret = call.argument<String>("appSecret") ?: ""

    // The SDK type and plugin flag are set before autoInstance runs.
    VelvaTro.setSDKType("flutter")
    VelvaTro.setIsPlugin()
    // The cached userId is passed as the initial user, so a userId set earlier by setAppUser or
    // login is used from the start.
    VelvaTro.autoInstance(context as Application, projectId, appKey, appSecret, userId)
    // Replays the cached profile (userId, nickName, avatar, tags, inviteCode) gathered before
    // initialisation.
    VelvaTro.setAppUserInfo(userId, nickName, avatar, tags.toTypedArray(), inviteCode )

    // Set once the profile has been replayed, so later setAppUser and setAppUserInfo calls go
    // straight to the SDK.
    velvatroSdkIsInit = true
    VelvaTro
            .activitySessionBuilder(activity)
            .isAutoInitialization(true)
            .sessionInit()
  }

  /**
   * Only the method channel's handler is cleared here.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
    // Registers this plugin for application-wide activity callbacks until the activity detaches.
    // Every callback below is empty.
    activity.application.registerActivityLifecycleCallbacks(this)
  }
  /**
   * The activity field keeps the old Activity until onReattachedToActivityForConfigChanges
   * supplies the new one.
   */
  override fun onDetachedFromActivityForConfigChanges() {}
  /**
   * Undoes the registration made in onAttachedToActivity.
   */
  override fun onDetachedFromActivity() {
    activity.application.unregisterActivityLifecycleCallbacks(this)
  }
  /**
   * The lifecycle callbacks are not registered again here, because a config-change detach leaves
   * the earlier registration in place.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  /**
   * Stores the sink Dart provides when it starts listening on the event channel.
   */
  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    this.eventSink = events
  }

  override fun onCancel(arguments: Any?) {}
  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityResumed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
  override fun onActivityDestroyed(activity: Activity) {}
}
