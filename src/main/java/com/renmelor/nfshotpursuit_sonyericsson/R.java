package com.renmelor.nfshotpursuit_sonyericsson;

public final class R {
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int xperiaplayoptimized_content=0x7f040001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int webview=0x7f030001;
    }
    public static final class id {
        public static final int imageBack=0x7f050004;
        public static final int imageViewTitle=0x7f050000;
        public static final int mainWebView=0x7f050002;
        public static final int progressBarWeb=0x7f050003;
        public static final int toolview=0x7f050001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon170=0x7f020001;
        public static final int icon_back=0x7f020002;
        public static final int weblogo=0x7f020003;
    }
    public static final class attr {
    }
}
