package com.elroro.audioplayer;

public final class R {
    private R() {

    }

    public static final class id {
        public static int title = 2131296973;
        public static int subTitle = 2131296923;
        public static int img = 2131296659;
        public static int play = 2131296813;
        public static int playll = 2131296818;

        public static int playNextll = 2131296815;
        public static int playNext = 2131296814;

        public static int playPreviousll = 2131296817;
        public static int playPrevious = 2131296816;
        private id() {
        }
    }

    public static final class drawable {
        public static int ht_audio_next = 2131230940;
        public static int ht_audio_next_disable = 2131230941;
        public static int ht_audio_play = 2131230942;
        public static int ht_audio_previous = 2131230943;
        public static int ht_audio_previous_disable = 2131230944;
        public static int ht_audio_stop = 2131230945;
        private drawable() {
        }
    }

    public static final class layout {
        public static int audio_notification = 2131492897;
        public static int audio_notification_no = 2131492898;
        public static int audio_notification_one_mode = 2131492899;

        private layout() {
        }
    }
}
