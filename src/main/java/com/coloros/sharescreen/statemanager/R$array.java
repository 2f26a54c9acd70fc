package com.coloros.sharescreen.statemanager;

/**
 * Array resource IDs. allow_who_invite here is not the string of that name.
 */
public final class R$array {
    public static final int allow_who_invite = 2130903040;
    public static final int no_search_words = 2130903052;
    public static final int search_words = 2130903055;

    private R$array() {
    }
}
