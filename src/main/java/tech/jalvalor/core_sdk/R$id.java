package tech.jalvalor.core_sdk;

/**
 * Generated view ids used by the native ad layouts; the values are build-assigned.
 */
public final class R$id {
    public static final int ad_attr = 2131361886;
    public static final int ad_icon = 2131361893;
    public static final int ad_media = 2131361895;
    public static final int body_txt = 2131361980;
    public static final int cta = 2131362067;
    public static final int headline_txt = 2131362238;
    public static final int options_view = 2131362682;
    public static final int rating_bar_frame = 2131362776;
    public static final int secondary_txt = 2131362832;

    private R$id() {
    }
}
