/*
 * Puts plain text on the Android system clipboard and reads back the label of the current clip.
 * copy labels each clip it writes with COPY_TYPE_TEXT, so getPasteLabel returns that label while
 * such a clip is current.
 */
package com.draretra.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 短类型拷贝
 *
 */

public class CopyUtils {
    private static final String TAG = "CopyUtils";
    /**
     * Label attached to each clip that copy writes.
     */
    public static final String COPY_TYPE_TEXT = ".text";

    public static void copy(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // A null service skips the write, and any exception is printed and swallowed, so no
            // exception escapes copy.
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(COPY_TYPE_TEXT, text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getPasteLabel(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            // Null is returned when there is no clip, no description or no label.
            if (clipData != null && clipData.getDescription() != null && clipData.getDescription().getLabel() != null) {
                return clipData.getDescription().getLabel().toString();
            }
        }
        return null;
    }

}
