/*
 * Names user-interface and account events, and each constant carries the string used as that
 * event's name. Every constant's string is spelled exactly like its identifier, so getValue() and
 * name() currently return the same text.
 */
package app.support;

public enum AnalyticsEvent {
  login_click("login_click"),

  exception_message("exception_message"),

  registr_screen_shown("registr_screen_shown"),

  review_shown("review_shown"),

  registr_fb_btn("registr_fb_btn"), registr_email_btn("registr_email_btn"),

  registration_click("registration_click"),

  login_screen_shown("login_screen_shown"),

  login_fb_btn("login_fb_btn"), login_email_btn("login_email_btn"),

  user_registered("user_registered"), user_logged_in("user_logged_in"),

  main_screen_shown("main_screen_shown"),

  main_screen_get_chips_click("main_screen_get_chips_click"),

  leaderboard_screen_shown("leaderboard_screen_shown"),

  table_selection_screen_shown("table_selection_screen_shown"),

  table_selection_get_chips_click("table_selection_get_chips_click"),

  slots_screen_shown("slots_screen_shown"),

  table_search_settings_screen_shown("table_search_settings_screen_shown"),

  purchase_screen_shown("purchase_screen_shown"),

  user_joined_table("user_joined_table"),

  special_offer_screen_shown("special_offer_screen_shown"),

  daily_offer_screen_shown("daily_offer_screen_shown"),

  purchase_completed("purchase_completed"),

  play_as_guest_click("play_as_guest_click"),

  crosspromo_banner_lobby("crosspromo_banner_lobby"),

  crosspromo_banner_slots("crosspromo_banner_slots"),

  crosspromo_btn_click("crosspromo_btn_click");

  private final String value;

  private AnalyticsEvent(String value) {
    this.value = value;
  }

  /**
   * Reporting code should use this stored string rather than name(), so the reported text stays
   * fixed even if a constant is renamed.
   */
  public String getValue() {
    return value;
  }
}
