/*
 * Holds five raw resource ids that share 0x7f12; the values skip slots, and 0x7f120001 through
 * 0x7f120006 have no field.
 */
package com.prilaren.yandex.adapter;

public final class R$raw {
  public static final int applovin_consent_flow_unified_cmp = 0x7f120000;
  public static final int monetization_ads_bundled_cert = 0x7f120007;
  public static final int monetization_ads_keep = 0x7f120008;
  public static final int monetization_ads_sdkinternalca = 0x7f120009;
  public static final int omsdk_v1_5_3 = 0x7f12000c;

  private R$raw() {}
}
