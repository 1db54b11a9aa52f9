package com.pelnolor.plugin;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int share_file_paths = 2131689472;
    }
}
