package com.oplus.sauaar;

/**
 * Holds array resource IDs with type byte 0x03. For 0x7f030004 the entry index is 4. The values
 * are inlined into callers at compile time.
 */
public final class R$array {
  public static final int coui_theme_arrays_default_patch = 0x7f030001;
  
  public static final int coui_theme_arrays_default_patch_r = 0x7f030002;
  
  public static final int coui_theme_arrays_fifth = 0x7f030003;
  
  public static final int coui_theme_arrays_first = 0x7f030004;
  
  public static final int coui_theme_arrays_fourth = 0x7f030005;
  
  public static final int coui_theme_arrays_ids = 0x7f030006;
  
  public static final int coui_theme_arrays_second = 0x7f030007;
  
  public static final int coui_theme_arrays_single = 0x7f030008;
  
  public static final int coui_theme_arrays_third = 0x7f030009;
  
  private R$array() {}
}
