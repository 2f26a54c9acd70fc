package com.coloros.sharescreen.sharing;

/**
 * Plurals IDs, type 0x0F. They are read with getQuantityString and a count, which chooses the
 * grammatical form; getString does not apply to them.
 */
public final class R$plurals {
    public static final int not_answer_remote_assist_num_new = 2131689473;
    public static final int not_answer_share_screen_num_new = 2131689474;
    public static final int receive_assistance_invitation = 2131689475;
    public static final int receive_screenshare_invitation = 2131689476;

    /**
     * The private constructor blocks instantiation.
     */
    private R$plurals() {
    }
}
