package com.coloros.sharescreen.sharing;

/**
 * Layout IDs, type byte 0x0D. design_bottom_sheet_dialog = 2131558573 = 0x7F0D00AD, entry 173.
 */
public final class R$layout {
    public static final int design_bottom_sheet_dialog = 2131558573;
    public static final int lockscreen_layout = 2131558612;
    public static final int preview_content_layout = 2131558695;
    public static final int preview_menu_exit_layout = 2131558697;
    /**
     * 2131558694 sits just below preview_content_layout (…695), and the next field (…696) sits
     * between …695 and …697. The two runs interleave.
     */
    public static final int preview_activity_root_layout = 2131558694;
    public static final int preview_menu_action_layout = 2131558696;

    /**
     * The private constructor blocks instantiation.
     */
    private R$layout() {
    }
}
