package com.zalritra.e9;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int icon = 2131099916;
        public static int push = 2131099955;
        /**
         * splash相关
         */
        public static int splash = 2131099976;

        private drawable() {
        }
    }

    public static final class style {
        public static int AppTheme_NoActionBar = 2131689480;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 2131623963;
        public static int app_notice_msg = 2131623964;

        private string() {
        }
    }

}
