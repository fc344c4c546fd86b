package androidx.core;

public final class R {

    public static final class id {
        public static final int action_container = 0x7f050000;
        public static final int action_divider = 0x7f050001;
        public static final int action_image = 0x7f050002;
        public static final int action_text = 0x7f050003;
        public static final int actions = 0x7f050004;
        public static final int async = 0x7f050006;
        public static final int blocking = 0x7f050008;
        public static final int chronometer = 0x7f05000e;
        public static final int forever = 0x7f050018;
        public static final int icon = 0x7f05001b;
        public static final int icon_group = 0x7f05001c;
        public static final int info = 0x7f05001d;
        public static final int italic = 0x7f05001f;
        public static final int line1 = 0x7f050023;
        public static final int line3 = 0x7f050024;
        public static final int normal = 0x7f050028;
        public static final int notification_background = 0x7f050029;
        public static final int notification_main_column = 0x7f05002a;
        public static final int notification_main_column_container = 0x7f05002b;
        public static final int right_icon = 0x7f050032;
        public static final int right_side = 0x7f050033;
        public static final int tag_transition_group = 0x7f050038;
        public static final int tag_unhandled_key_event_manager = 0x7f050039;
        public static final int tag_unhandled_key_listeners = 0x7f05003a;
        public static final int text = 0x7f05003b;
        public static final int text2 = 0x7f05003c;
        public static final int time = 0x7f05003f;
        public static final int title = 0x7f050040;
    }

}
