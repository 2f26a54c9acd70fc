package com.coloros.sharescreen.sharing;

/**
 * Each value is an Android resource ID of the form 0xPPTTEEEE: package byte, type byte, then a
 * 16-bit entry index. For example, 2130903040 = 0x7F030000, which is package 0x7F, type 0x03,
 * entry 0.
 */
public final class R$array {
    public static final int allow_who_invite = 2130903040;
    /**
     * 2130903052 = 0x7F03000C, entry 12. The entries here are not contiguous (0, 12, 15), so one
     * ID can never be computed from another by adding an offset.
     */
    public static final int no_search_words = 2130903052;
    /**
     * allow_who_invite also exists in R$string, with a different ID and type byte. An array ID
     * goes to an array lookup such as getStringArray, not to getString.
     */
    public static final int search_words = 2130903055;

    /**
     * The private constructor blocks instantiation; the class only carries constants.
     */
    private R$array() {
    }
}
