package org.acra.notification;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int button_discard;
        public static final int button_send;
        public static final int text;
        public static final int title;

        static {
            button_discard = 2131296588;
            button_send = 2131296599;
            text = 2131297424;
            title = 2131297472;
        }

        private id() {
        }
    }

    public static final class layout {

        public static final int notification_big;
        public static final int notification_small;

        static {
            notification_big = 2131493002;
            notification_small = 2131493005;
        }

        private layout() {
        }
    }

    public static final class bool {

        public static final int acra_enable_notification_activity = 2131034117;

        private bool() {
        }
    }
}
