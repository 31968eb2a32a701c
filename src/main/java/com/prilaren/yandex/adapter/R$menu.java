/*
 * Holds two menu resource ids, at the consecutive values 0x7f0f0000 and 0x7f0f0001.
 */
package com.prilaren.yandex.adapter;

public final class R$menu {
  public static final int creative_debugger_displayed_ad_activity_menu = 0x7f0f0000;
  public static final int mediation_debugger_activity_menu = 0x7f0f0001;

  private R$menu() {}
}
