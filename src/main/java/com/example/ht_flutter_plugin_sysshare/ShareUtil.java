/*
 * Each public method pairs one fixed package name with share. share first checks that the package
 * is installed and only then builds the intent. The boolean result therefore tells the caller
 * whether a send to that exact app was started, rather than whether a chooser opened.
 */
package com.example.ht_flutter_plugin_sysshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Shares plain text to one app with an ACTION_SEND intent aimed at its package.
 */
public class ShareUtil {
  static final String PACKAGE_LINE = "jp.naver.line.android";
  static final String PACKAGE_QQ = "com.tencent.mobileqq";
  static final String PACKAGE_WHATSAPP = "com.whatsapp";

  public static boolean shareLine(Context context, String content, String title) {
    return share(context, PACKAGE_LINE, content, title);
  }

  public static boolean shareQQ(Context context, String content, String title) {
    return share(context, PACKAGE_QQ, content, title);
  }

  public static boolean shareWhatsApp(Context context, String content, String title) {
    return share(context, PACKAGE_WHATSAPP, content, title);
  }

  /** False when the app is not installed or cannot take the text. */
  private static boolean share(Context context, String packageName, String content, String title) {
    try {
      // The package info is only a presence test, and NameNotFoundException means the app is not
      // installed.
      context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.setPackage(packageName);
    intent.putExtra(Intent.EXTRA_TEXT, content);
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    // The Context may not be an Activity, and starting an activity from a non-Activity context
    // without a new task fails.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }
}
