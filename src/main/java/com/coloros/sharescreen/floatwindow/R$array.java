package com.coloros.sharescreen.floatwindow;

/**
 * Array resource ids; read the arrays through Resources, never as these ints.
 */
public final class R$array {
    public static final int allow_who_invite = 2130903040;
    public static final int no_search_words = 2130903052;
    public static final int search_words = 2130903055;

    private R$array() {
    }
}
