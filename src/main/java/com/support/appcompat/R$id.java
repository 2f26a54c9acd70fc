package com.support.appcompat;

/** Resource identifiers. */
public final class R$id {
    /**
     * These are view IDs, all with the 0x7F0A prefix; for example, 2131361878 is 0x7F0A0056. A
     * name may appear in many layouts but always maps to this one number.
     */
    public static final int allSelected = 2131361878;
    public static final int circle = 2131361959;
    public static final int common = 2131361972;
    public static final int coui_global_theme = 2131361995;
    public static final int design_bottom_sheet = 2131362042;
    public static final int large = 2131362208;
    public static final int line = 2131362219;
    public static final int medium = 2131362265;
    public static final int noLine = 2131362326;
    public static final int none = 2131362330;
    public static final int parentPanel = 2131362362;
    public static final int partSelected = 2131362365;
    public static final int part_normal = 2131362366;
    public static final int part_normal_disabled = 2131362367;
    public static final int radio_off = 2131362409;
    public static final int radio_on = 2131362410;
    public static final int rectangle = 2131362414;
    public static final int round = 2131362434;
    public static final int selected = 2131362478;
    public static final int selected_normal = 2131362479;
    public static final int selected_normal_disabled = 2131362480;
    public static final int shadow = 2131362484;
    public static final int small = 2131362496;
    public static final int smooth = 2131362506;
    /**
     * unSelected and unselected differ only in case, and they are distinct IDs (0x7F0A0363 and
     * 0x7F0A0368).
     */
    public static final int unSelected = 2131362659;
    public static final int unselected = 2131362664;
    public static final int unselected_normal = 2131362665;

    private R$id() {
    }
}
