/*
 * Runs a foreground service that shows one media-control notification and turns taps on its play,
 * next and previous buttons into listener calls. The service publishes itself through the static
 * instance in onCreate. Callers then hand it an AudioNotification through notificationConfig,
 * which starts a cover download and redraws. createHTAudioService then promotes it to the
 * foreground, which registers the button receiver and posts the first notification. Redraws go
 * through updateNotification, which posts only while notificationCreated is true, so configuring
 * before promotion just stores the data.
 */
package com.elroro.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class HTAudioService extends Service {
  /**
   * A single fixed id, so every notify and startForeground call replaces the same notification
   * instead of adding another.
   */
  private static final int NOTIFICATION_ID = 1920;
  /**
   * True from internalStartForeground until stopForeground. It guards receiver registration and
   * unregistration so each happens once, and it gates updateNotification.
   */
  private boolean notificationCreated;
  private Context mContext;
  private AudioNotification audioNotification;
  private ServiceListener listener;
  /**
   * Static handle to the running service, set in onCreate and cleared in onDestroy; the plugin
   * reaches the service only through it.
   */
  static HTAudioService instance;


  /**
   * Returns null, so the service cannot be bound; it is driven through instance instead.
   */
  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    mContext = this.getApplicationContext();
    packageName = getApplicationContext().getPackageName();
  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Asks the system to start this service in foreground mode, then calls startForeground at once,
   * which Android requires soon after startForegroundService. Repeated calls leave an already
   * promoted service unchanged because internalStartForeground checks notificationCreated.
   */
  void createHTAudioService(Context context) {
    Intent launchIntent = new Intent(context, HTAudioService.class);
    ContextCompat.startForegroundService(context, launchIntent);
    packageName = getApplicationContext().getPackageName();
    internalStartForeground();
  }

  String packageName;

  /**
   * Builds the notification from audioNotification. With none set, it returns a bare ongoing
   * notification with only the launcher icon, which is what startForeground receives if promotion
   * happens before any configuration.
   */
  Notification buildNotification() {
    packageName = getApplicationContext().getPackageName();
    String channelName = "audioPlayer";
    // The channel id is the package name plus a fixed suffix. Creating a channel that already
    // exists does not duplicate it, so this runs on every build.
    String channelID = createNotificationChannel(packageName+".ht_audio_player", channelName, NotificationManager.IMPORTANCE_LOW);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channelID).setOngoing(true).setSmallIcon(getResourceId("mipmap/ic_launcher")).setShowWhen(false).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setPriority(NotificationCompat.PRIORITY_HIGH);
    if (audioNotification!=null){
      RemoteViews notificationLayout;
      // onlyOneMode picks the alternative layout.
      if (audioNotification.onlyOneMode){
        notificationLayout = new RemoteViews(mContext.getPackageName(), R.layout.audio_notification_one_mode);
      }else{
        notificationLayout = new RemoteViews(mContext.getPackageName(), R.layout.audio_notification);
      }
      // An empty or null title falls back to the app label from getAppName, which may itself be
      // null.
      if (audioNotification.title != null && !audioNotification.title.isEmpty()) {
        notificationLayout.setTextViewText(R.id.title, audioNotification.title);
      } else {
        notificationLayout.setTextViewText(R.id.title, getAppName(getApplicationContext()));
      }
      // In one-mode an empty or null subtitle hides the view. Otherwise null becomes an empty
      // string and any other value is shown as is; for example, onlyOneMode false with subTitle
      // null gives a visible but blank line.
      if (!(audioNotification.subTitle != null && !audioNotification.subTitle.isEmpty())&&audioNotification.onlyOneMode){
        notificationLayout.setViewVisibility(R.id.subTitle, View.GONE);
      }else {
        if (audioNotification.subTitle == null) {
          notificationLayout.setTextViewText(R.id.subTitle, "");
        } else {
          notificationLayout.setTextViewText(R.id.subTitle, audioNotification.subTitle);
        }
      }
      // The cover appears only after loadBitmap's download has stored a bitmap; until then the
      // layout's own image stays.
      if (audioNotification.coverToBitmap != null) {
        notificationLayout.setImageViewBitmap(R.id.img, audioNotification.coverToBitmap);
      }

      // Actions are package-scoped strings matched by playMusicReceiver. The distinct request
      // codes keep the three PendingIntents apart, and FLAG_UPDATE_CURRENT reuses each one on
      // every rebuild.
      Intent playPauseIntent = new Intent(audioPlayAction());
      PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), PLAY_CLICK, playPauseIntent, pendingIntentFlag());
      notificationLayout.setOnClickPendingIntent(R.id.playll, playPausePendingIntent);
      // The button shows the stop image while playing and the play image otherwise. A tap sends
      // the same play action in both states, so the listener decides what to toggle.
      if (audioNotification.isPlaying){
        notificationLayout.setImageViewResource(R.id.play, R.drawable.ht_audio_stop);
      }else {
        notificationLayout.setImageViewResource(R.id.play, R.drawable.ht_audio_play);
      }

      // onClick 指定跳转的Activity
      if (audioNotification.mainActivityName != null) {
        Context context = getApplicationContext();
        // Explicit component intent from the class name, which the plugin fills with the Flutter
        // activity when the caller gives none.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, audioNotification.mainActivityName));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, pendingIntentFlag());
        notificationBuilder.setContentIntent(pendingIntent);
      }


      // Without a next item the button gets the disabled image and no click intent, so taps on it
      // do nothing.
      if (audioNotification.hasNext) {
        Intent playNextIntent = new Intent(audioNextAction());
        PendingIntent playNextPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), NEXT_CLICK, playNextIntent, pendingIntentFlag());
        notificationLayout.setOnClickPendingIntent(R.id.playNextll, playNextPendingIntent);
        notificationLayout.setImageViewResource(R.id.playNext, R.drawable.ht_audio_next);

      } else {
        notificationLayout.setImageViewResource(R.id.playNext, R.drawable.ht_audio_next_disable);
      }

      // Same pattern as next: the previous button gets a click intent only when hasPrevious is
      // true.
      if (audioNotification.hasPrevious) {
        Intent playPreviousIntent = new Intent(audioPreviousAction());
        PendingIntent playPreviousPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), PREVIOUS_CLICK, playPreviousIntent, pendingIntentFlag());
        notificationLayout.setOnClickPendingIntent(R.id.playPreviousll, playPreviousPendingIntent);
        notificationLayout.setImageViewResource(R.id.playPrevious, R.drawable.ht_audio_previous);

      } else {
        notificationLayout.setImageViewResource(R.id.playPrevious, R.drawable.ht_audio_previous_disable);
      }
      // From Android S the layout goes into the expanded view and a "drawable/logo" small icon is
      // tried; if the app has no such drawable, the launcher icon set earlier stays.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        try {
          int logo = getResourceId("drawable/logo"); //你需要设置logo
          if (logo != 0) {
            notificationBuilder.setSmallIcon(logo);
          }
        } catch (IllegalArgumentException ignored) {
        }
        notificationBuilder.setCustomBigContentView(notificationLayout);
      } else {
        // Below S the layout becomes the collapsed content view instead.
        notificationBuilder.setCustomContentView(notificationLayout);
      }
    }

    return notificationBuilder.build();
  }

  private int pendingIntentFlag() {
    // From Android S a PendingIntent must state mutability; nothing fills these intents in, so
    // FLAG_IMMUTABLE is added there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
    }
    return PendingIntent.FLAG_UPDATE_CURRENT;
  }

  /**
   * Returns the id it was given, so the caller can pass it straight to the builder.
   */
  private String createNotificationChannel(String channelId, String channelName, int importance) {
    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
    notificationManager.createNotificationChannel(channel);
    return channelId;
  }


  private NotificationManager getNotificationManager() {
    return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  }

  /**
   * Stores the new content, starts the cover download and redraws at once without waiting for the
   * image. When the download finishes, loadBitmap redraws again.
   */
  public void notificationConfig(AudioNotification audioNotification) {
    this.audioNotification = audioNotification;
    loadBitmap(getApplicationContext());
    updateNotification();
  }

  /**
   * Does nothing before internalStartForeground has run, so the first visible notification always
   * comes from startForeground.
   */
  public void updateNotification() {
    if (notificationCreated) {
      getNotificationManager().notify(NOTIFICATION_ID, buildNotification());
    }
  }

  void setListener(ServiceListener listener) {
    this.listener = listener;
  }

  /**
   * Looks up a resource by name in the app's package: "mipmap/ic_launcher" splits into type
   * "mipmap" and name "ic_launcher". The path must contain a slash, or split[1] throws; an unknown
   * name returns 0.
   */
  int getResourceId(String path) {
    String[] split = path.split("/");
    String folder = split[0];
    String file = split[1];
    return mContext.getResources().getIdentifier(file, folder, mContext.getPackageName());
  }

  private static final int PLAY_CLICK = 2098;
  private static final int NEXT_CLICK = 2099;
  private static final int PREVIOUS_CLICK = 2097;
  /**
   * Suffixes appended to the package name. With package com.example.app, the play action is
   * com.example.app.com.audioplay.action.play.
   */
  static final String PLAY_ACTION = ".com.audioplay.action.play";
  static final String NEXT_ACTION = ".com.audioplay.action.next";
  static final String PREVIOUS_ACTION = ".com.audioplay.action.previous";

  /**
   * Registers the receiver before posting, so button taps are caught from the first notification.
   * The flag makes a second call a no-op.
   */
  private void internalStartForeground() {
    if (!notificationCreated) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(audioPlayAction());
      intentFilter.addAction(audioNextAction());
      intentFilter.addAction(audioPreviousAction());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // From S on, the receiver is registered as not exported.
        registerReceiver(playMusicReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(playMusicReceiver, intentFilter);
      }
      startForeground(NOTIFICATION_ID, buildNotification());
      notificationCreated = true;
    }
  }

  /**
   * Maps each action back to one listener method; with no listener set, taps are dropped.
   */
  private BroadcastReceiver playMusicReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (audioPlayAction().equals(intent.getAction())) {
        if (listener != null) {
          listener.onPlayClick();
        }
      } else if (audioNextAction().equals(intent.getAction())) {
        if (listener != null) {
          listener.onPlayNextClick();
        }
      } else if (audioPreviousAction().equals(intent.getAction())) {
        if (listener != null) {
          listener.onPlayPreviousClick();
        }
      }
    }
  };


  /**
   * Unregisters the receiver and removes the notification but leaves the service itself running.
   * The flag prevents a second unregister, which Android rejects with an exception.
   */
  public void stopForeground() {
    if (notificationCreated) {
      unregisterReceiver(playMusicReceiver);
      notificationCreated = false;
      stopForeground(true);
    }
  }

  String audioPlayAction() {
    return packageName + PLAY_ACTION;
  }

  String audioNextAction() {
    return packageName + NEXT_ACTION;
  }

  String audioPreviousAction() {
    return packageName + PREVIOUS_ACTION;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dropping the foreground state here also unregisters the receiver. instance is reset last, so
    // the plugin stops using this object.
    stopForeground();
    stopSelf();
    instance = null;
  }

  /**
   * Loads the cover asynchronously with Glide; a blank or null URL skips loading and keeps any
   * existing bitmap.
   */
  void loadBitmap(Context context) {
    if (audioNotification != null && audioNotification.coverUrl != null && !audioNotification.coverUrl.trim().isEmpty()) {
      String url = audioNotification.coverUrl;
      Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
          // A download that finishes after the notification moved to another URL is dropped, so an
          // old cover cannot overwrite a newer one.
          if (audioNotification == null || !url.equals(audioNotification.coverUrl)) return;
          audioNotification.coverToBitmap = resource;
          updateNotification();
        }
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
      });
    }
  }


  /**
   * Returns the string behind the app's label resource. Any failure, such as a label that is not a
   * resource, is printed and yields null.
   */
  public static synchronized String getAppName(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      return context.getResources().getString(packageInfo.applicationInfo.labelRes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * Callbacks for the three notification buttons, called from playMusicReceiver.
   */
  public interface ServiceListener {
    void onPlayClick();

    void onPlayNextClick();

    void onPlayPreviousClick();
  }
}
