/*
 * Static catalogue of suit case colour variants and the twelve pieces each one is built from, with
 * helpers that form block names by joining suffixes. blockName joins the base name, the variant
 * suffix and the part suffix, so "_red" with MIDDLE_OPEN gives
 * arctanian_suit_case_red_middle_open.
 */
package com.galtalin.vault.block;

import java.util.List;

public final class ArctanianSuitCaseData {
    private ArctanianSuitCaseData() {
    }

    /**
     * suffix goes into block names. red, green and blue are colour components, each between 0 and
     * 1 in VARIANTS.
     */
    public record Variant(String suffix, String displayName, float red, float green, float blue) {

        /**
         * Name without any part suffix; blockName adds that.
         */
        public String baseName() {
            return "arctanian_suit_case" + suffix;
        }
    }

    /**
     * verticalPart 0, 1 and 2 mark bottom, middle and top; open and side are independent flags.
     * The constants below cover each of the 3*2*2 = 12 combinations exactly once.
     */
    public record Part(String suffix, int verticalPart, boolean open, boolean side) {
    }

    /**
     * The first entry is returned by defaultVariant and, with its empty suffix, is the base
     * variant that ArctanianSuitCaseBlock keeps unpowered; its colour equals "_white".
     */
    public static final List<Variant> VARIANTS = List.of(
            new Variant("", "Arctanian Suit Case", 0.976F, 1.00F, 0.996F),
            new Variant("_white", "White Arctanian Suit Case", 0.976F, 1.00F, 0.996F),
            new Variant("_orange", "Orange Arctanian Suit Case", 1.000F, 0.478F, 0.055F),
            new Variant("_magenta", "Magenta Arctanian Suit Case", 1.000F, 0.160F, 0.900F),
            new Variant("_light_blue", "Light Blue Arctanian Suit Case", 0.120F, 0.720F, 1.000F),
            new Variant("_yellow", "Yellow Arctanian Suit Case", 1.000F, 0.880F, 0.055F),
            new Variant("_lime", "Lime Arctanian Suit Case", 0.520F, 1.000F, 0.080F),
            new Variant("_pink", "Pink Arctanian Suit Case", 1.000F, 0.360F, 0.740F),
            new Variant("_gray", "Gray Arctanian Suit Case", 0.420F, 0.460F, 0.500F),
            new Variant("_light_gray", "Light Gray Arctanian Suit Case", 0.700F, 0.720F, 0.700F),
            new Variant("_cyan", "Cyan Arctanian Suit Case", 0.020F, 0.860F, 0.900F),
            new Variant("_purple", "Purple Arctanian Suit Case", 0.640F, 0.180F, 1.000F),
            new Variant("_blue", "Blue Arctanian Suit Case", 0.160F, 0.260F, 1.000F),
            new Variant("_brown", "Brown Arctanian Suit Case", 0.680F, 0.360F, 0.120F),
            new Variant("_green", "Green Arctanian Suit Case", 0.200F, 0.760F, 0.100F),
            new Variant("_red", "Red Arctanian Suit Case", 1.000F, 0.120F, 0.080F),
            new Variant("_black", "Black Arctanian Suit Case", 0.140F, 0.120F, 0.220F)
    );

    public static final Part BOTTOM = new Part("", 0, false, false);
    public static final Part BOTTOM_OPEN = new Part("_open", 0, true, false);
    public static final Part MIDDLE = new Part("_middle", 1, false, false);
    public static final Part MIDDLE_OPEN = new Part("_middle_open", 1, true, false);
    public static final Part TOP = new Part("_top", 2, false, false);
    public static final Part TOP_OPEN = new Part("_top_open", 2, true, false);
    public static final Part SIDE_BOTTOM = new Part("_side", 0, false, true);
    public static final Part SIDE_BOTTOM_OPEN = new Part("_side_open", 0, true, true);
    public static final Part SIDE_MIDDLE = new Part("_middle_side", 1, false, true);
    public static final Part SIDE_MIDDLE_OPEN = new Part("_middle_side_open", 1, true, true);
    public static final Part SIDE_TOP = new Part("_top_side", 2, false, true);
    public static final Part SIDE_TOP_OPEN = new Part("_top_side_open", 2, true, true);

    /**
     * Front pieces come first, then side pieces, each ordered bottom, middle, top with closed
     * before open.
     */
    public static final List<Part> PARTS = List.of(
            BOTTOM, BOTTOM_OPEN, MIDDLE, MIDDLE_OPEN, TOP, TOP_OPEN,
            SIDE_BOTTOM, SIDE_BOTTOM_OPEN, SIDE_MIDDLE, SIDE_MIDDLE_OPEN, SIDE_TOP, SIDE_TOP_OPEN
    );

    public static String blockName(Variant variant, Part part) {
        return "arctanian_suit_case" + variant.suffix() + part.suffix();
    }

    public static Variant defaultVariant() {
        return VARIANTS.get(0);
    }
}
