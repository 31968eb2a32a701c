/*
 * Holds integer resource ids, each in the 0x7f0b form. As constant variables they are copied into
 * the classes that read them at compile time.
 */
package com.prilaren.yandex.adapter;

public final class R$integer {
  /**
   * Lone entry below 0x7f0b003d. The field holds the resource's id, and the configured number
   * itself is read through the Android Resources API, not from this constant.
   */
  public static final int google_play_services_version = 0x7f0b000d;
  /**
   * Fourteen ids run densely from 0x7f0b003d to 0x7f0b004a.
   */
  public static final int monetization_ads_internal_age_max_lines = 0x7f0b003d;
  public static final int monetization_ads_internal_body_max_lines = 0x7f0b003e;
  public static final int monetization_ads_internal_domain_max_lines = 0x7f0b003f;
  public static final int monetization_ads_internal_price_max_lines = 0x7f0b0040;
  public static final int monetization_ads_internal_rating_num_stars = 0x7f0b0041;
  public static final int monetization_ads_internal_review_count_max_lines = 0x7f0b0042;
  public static final int monetization_ads_internal_title_max_lines = 0x7f0b0043;
  public static final int monetization_ads_internal_warning_max_lines = 0x7f0b0044;
  public static final int monetization_ads_internal_warning_max_lines_landscape_v1 = 0x7f0b0045;
  public static final int monetization_instream_internal_domain_max_length = 0x7f0b0046;
  public static final int monetization_instream_internal_fullscreen_content_v1_measure_priority_body = 0x7f0b0047;
  public static final int monetization_instream_internal_fullscreen_content_v1_measure_priority_media = 0x7f0b0048;
  public static final int monetization_instream_internal_fullscreen_content_v1_measure_priority_title = 0x7f0b0049;
  public static final int monetization_instream_internal_progress_bar_max = 0x7f0b004a;
  /**
   * The value jumps to 0x7f0b0064, skipping twenty-five values after 0x4a.
   */
  public static final int status_bar_notification_info_maxnum = 0x7f0b0064;

  private R$integer() {}
}
