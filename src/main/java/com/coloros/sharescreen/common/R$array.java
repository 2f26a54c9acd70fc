package com.coloros.sharescreen.common;

/**
 * Array IDs of type 0x03. Read them with the Resources array getters, not getString.
 */
public final class R$array {
    public static final int allow_who_invite = 2130903040;
    public static final int letter_tile_colors = 2130903050;
    public static final int list_dialog_array = 2130903051;
    public static final int no_search_words = 2130903052;
    public static final int prop_list_old = 2130903053;
    public static final int prop_list_oplus = 2130903054;
    public static final int search_words = 2130903055;

    private R$array() {
    }
}
