package net.zenmelor.crm;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int accent = 2130837504;
        public static int ic_launcher_background = 2130837509;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2130968583;
        public static int ic_launcher_monochrome = 2130968584;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131296259;
    }
}
