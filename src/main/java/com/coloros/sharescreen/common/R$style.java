package com.coloros.sharescreen.common;

/**
 * Style and theme IDs of type 0x12, starting at 0x7F120001. Call Activity.setTheme before
 * setContentView, because views that are already inflated keep the attributes they were built
 * with.
 */
public final class R$style {
    public static final int ActivityTransparent = 2131886081;
    public static final int AppBaseTheme = 2131886125;
    public static final int AppNoTitleTheme = 2131886126;
    public static final int AppNoTitleTheme_PreferenceFragment = 2131886127;
    public static final int AppNoTitleTheme_TextView = 2131886128;
    public static final int AppTransparentDialogNoTitleTheme = 2131886130;
    public static final int AppTransparentNoTitleTheme = 2131886131;
    public static final int DialogTheme = 2131886576;
    public static final int FeedbackTheme = 2131886583;
    public static final int NoAnimationStyle = 2131886607;
    public static final int PreviewActivityTheme = 2131886710;
    public static final int StatementAndGuideAnimation = 2131886779;
    public static final int StatementAndGuideTheme = 2131886780;
    /**
     * An underscore in a name like Theme_NoAnimation stands for a dot in the resource XML style
     * name, Theme.NoAnimation.
     */
    public static final int Theme_NoAnimation = 2131887084;
    public static final int ThemeTranslucent = 2131887186;
    public static final int ThemeTranslucent_FullScreen_NoAnimation = 2131887187;
    public static final int VerticalButStyle = 2131887193;
    public static final int translucent_style1 = 2131887718;
    public static final int translucent_style3 = 2131887719;

    private R$style() {
    }
}
