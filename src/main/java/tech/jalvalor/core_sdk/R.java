package tech.jalvalor.core_sdk;

/**
 * Resource ids of tech.jalvalor.core_sdk. Hand-written, not made by aapt: res/values/public.xml
 * (with ids.xml) pins every id below, so the resource table gives the same numbers.
 */
public final class R {
    private R() {
    }

    /**
     * Generated resource ids; the values are assigned at build time, so keep them unedited.
     */
    public static final class drawable {
        public static final int native_button_shape = 2131231519;
        public static final int native_indicator_shape = 2131231520;

        private drawable() {
        }
    }

    /**
     * Generated view ids used by the native ad layouts; the values are build-assigned.
     */
    public static final class id {
        public static final int ad_attr = 2131361886;
        public static final int ad_icon = 2131361893;
        public static final int ad_media = 2131361895;
        public static final int body_txt = 2131361980;
        public static final int cta = 2131362067;
        public static final int headline_txt = 2131362238;
        public static final int options_view = 2131362682;
        public static final int rating_bar_frame = 2131362776;
        public static final int secondary_txt = 2131362832;

        private id() {
        }
    }

    /**
     * Generated layout ids, one per native ad template; values are build-assigned.
     */
    public static final class layout {
        public static final int fsn_layout_template = 2131558524;
        public static final int native_banner_layout_template = 2131558683;
        public static final int native_large_layout_template = 2131558684;
        public static final int native_rectangle_layout_template = 2131558685;

        private layout() {
        }
    }

    /**
     * Generated string resource ids; the values are assigned at build time.
     */
    public static final class string {
        public static final int ad_attr_txt = 2131951649;
        public static final int banner_ad_size_txt = 2131951675;
        public static final int countdown_seconds = 2131951748;
        public static final int native_ad_error_txt = 2131952125;

        private string() {
        }
    }
}
