package com.oplus.sauaar;

/**
 * Holds boolean resource IDs with type byte 0x05. Each field is only the ID; the boolean value
 * itself is looked up through the resources at runtime.
 */
public final class R$bool {
  public static final int abc_action_bar_embed_tabs = 0x7f050000;
  
  public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
  
  public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;
  
  public static final int coui_button_anim_enable = 0x7f050004;
  
  public static final int coui_config_actionMenuItemAllCaps = 0x7f050005;
  
  public static final int coui_support_elegant_text_height = 0x7f050006;
  
  public static final int coui_switch_theme_enable = 0x7f050007;
  
  public static final int is_coui_bottom_sheet_dialog_in_big_screen = 0x7f050008;
  
  public static final int is_coui_bottom_sheet_ime_adjust_in_constraint_layout = 0x7f050009;
  
  public static final int is_dialog_preference_immersive = 0x7f05000a;
  
  public static final int is_ignore_nav_height_in_panel_ime_adjust = 0x7f05000b;
  
  /**
   * Indices jump from 0x0b to 0x0f, so these IDs are not consecutive either.
   */
  public static final int list_status_white_enabled = 0x7f05000f;
  
  public static final int mtrl_btn_textappearance_all_caps = 0x7f050010;
  
  private R$bool() {}
}
