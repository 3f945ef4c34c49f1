/*
 * Copies a map of notification values into public fields, one key per field, and leaves the cover
 * bitmap unset.
 */
package com.elroro.audioplayer;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * What the audio notification shows, as Dart sends it; coverToBitmap is filled once the cover loads.
 */
public class AudioNotification {
  public String title;
  public String subTitle;
  public String coverUrl;
  public Bitmap coverToBitmap;
  public boolean isPlaying;
  public boolean hasNext;
  public boolean hasPrevious;
  public boolean onlyOneMode;
  public String mainActivityName;
  public String playerId;

  /**
   * String keys are cast directly, so a missing key gives null, but a non-String value throws
   * ClassCastException.
   */
  public static AudioNotification fromJson(Map<String, Object> map) {
    AudioNotification notification = new AudioNotification();
    notification.title = (String) map.get("title");
    notification.subTitle = (String) map.get("subTitle");
    notification.coverUrl = (String) map.get("coverUrl");
    // Boolean.TRUE.equals reads a missing, null or non-Boolean value as false instead of failing
    // on unboxing.
    notification.isPlaying = Boolean.TRUE.equals(map.get("isPlaying"));
    notification.hasNext = Boolean.TRUE.equals(map.get("hasNext"));
    notification.hasPrevious = Boolean.TRUE.equals(map.get("hasPrevious"));
    notification.onlyOneMode = Boolean.TRUE.equals(map.get("onlyOneMode"));
    notification.mainActivityName = (String) map.get("mainActivityName");
    notification.playerId = (String) map.get("playerId");
    return notification;
  }
}
