package tech.jalvalor.core_sdk;

/**
 * Generated string resource ids; the values are assigned at build time.
 */
public final class R$string {
    public static final int ad_attr_txt = 2131951649;
    public static final int banner_ad_size_txt = 2131951675;
    public static final int countdown_seconds = 2131951748;
    public static final int native_ad_error_txt = 2131952125;

    private R$string() {
    }
}
