// Replacement for Tencent Mars xlog (not served by any registry reached here): writes plain text lines
// "[level][time][tag] text" into <logDir>/<nameprefix>_<yyyyMMdd>.log. Lines wait in memory until a
// flush, a sync flush or close writes them. Only the members XLogUtil calls.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    private static final String LEVELS = "VDIWEF";

    private static int level;
    private static String logDir;
    private static String namePrefix;
    /** Pending lines, each with the file of its day. */
    private static final List<String[]> pending = new ArrayList<>();

    /**
     * Mode, cacheDir and pubkey are ignored here: no mmap cache or encryption, unlike Mars.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                            String nameprefix, String pubkey) {
        Xlog.level = level;
        Xlog.logDir = logDir;
        Xlog.namePrefix = nameprefix;
        new File(logDir).mkdirs();
    }

    /**
     * A no-op here, like the two setters below.
     */
    public void setConsoleLogOpen(long instance, boolean isOpen) {
    }

    public void setMaxAliveTime(long instance, long aliveSeconds) {
    }

    public void setMaxFileSize(long instance, long maxSize) {
    }

    @Override
    public synchronized void log(int logLevel, String tag, String text) {
        if (logDir == null || logLevel < level) return;
        Date now = new Date();
        String file = logDir + "/" + namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now) + ".log";
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(now);
        pending.add(new String[]{file, "[" + LEVELS.charAt(logLevel) + "][" + time + "][" + tag + "] " + text + "\n"});
    }

    @Override
    public synchronized void appenderFlush(boolean isSync) {
        for (String[] line : pending) {
            try (FileOutputStream out = new FileOutputStream(line[0], true)) {
                out.write(line[1].getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pending.clear();
    }

    @Override
    public synchronized void appenderClose() {
        appenderFlush(true);
        logDir = null;
    }
}
