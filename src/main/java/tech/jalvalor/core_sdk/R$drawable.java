package tech.jalvalor.core_sdk;

/**
 * Generated resource ids; the values are assigned at build time, so keep them unedited.
 */
public final class R$drawable {
    public static final int native_button_shape = 2131231519;
    public static final int native_indicator_shape = 2131231520;

    private R$drawable() {
    }
}
