package tech.jalvalor.core_sdk;

/**
 * Generated layout ids, one per native ad template; values are build-assigned.
 */
public final class R$layout {
    public static final int fsn_layout_template = 2131558524;
    public static final int native_banner_layout_template = 2131558683;
    public static final int native_large_layout_template = 2131558684;
    public static final int native_rectangle_layout_template = 2131558685;

    private R$layout() {
    }
}
