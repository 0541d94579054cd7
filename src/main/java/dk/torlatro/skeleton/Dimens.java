/*
 * Layout sizes are shared through public static fields, which other classes read and write
 * directly with no accessors. The fields from audioPackName to cursorPad have no initializer, so
 * they hold null, 0.0 or 0 until a screen group is written. The fields from padding on start with
 * fixed values that nothing in this class changes, so they keep those values on every screen group
 * unless another class assigns them.
 */
package dk.torlatro.skeleton;

/**
 * Layout sizes of the current screen group. PMActivity.makeGLView writes the first block for the
 * group that PMScreenSelector picks (480x320, 800x480 or 1024x720); readers scale their reference
 * art by these values (a reader's denominator is the value at 1024x720).
 */
public final class Dimens {

    /**
     * Null until written. Java string concatenation turns a null into the text "null", so a pack
     * name read too early gives a name that does not match any pack.
     */
    public static String audioPackName;
    public static String headPackName;
    /**
     * Floats with no initializer start at 0.0. Anything scaled by textScale or spriteScale before
     * the group is written comes out with zero size.
     */
    public static float textScale;
    public static float spriteScale;
    /**
     * From here to cursorPad every int starts at 0. A reader that divides an int by one of these
     * before makeGLView has run throws ArithmeticException, because Java integer division by zero
     * throws rather than giving infinity.
     */
    public static int rowHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static int tileWidth;
    public static int tileHeight;
    public static int tileSpacing;
    public static int tileHeightAlt;
    public static int iconSizeA;
    public static int iconSizeB;
    public static int panelWidthA;
    public static int panelHeightA;
    public static int panelWidthB;
    public static int panelHeightB;
    public static int slotSize;
    public static int slotMargin;
    public static int boardWidth;
    public static int boardHeight;
    public static int listRowHeight;
    public static int borderSize;
    public static int padA;
    public static int padB;
    public static int padC;
    public static int padD;
    public static int padE;
    public static int padF;
    public static int padG;
    public static int padH;
    public static int glyphSizeA;
    public static int glyphSizeB;
    public static int glyphSizeC;
    public static int glyphSizeD;
    public static int gridWidth;
    public static int gridHeight;
    public static int gridSpacing;
    public static int labelHeightA;
    public static int labelHeightB;
    public static int labelHeightC;
    public static int labelHeightD;
    public static int thumbSizeA;
    public static int thumbSizeB;
    public static int buttonWidthA;
    public static int buttonWidthB;
    public static int bannerWidthA;
    public static int bannerWidthB;
    public static int ratingWidth;
    public static int ratingHeight;
    public static int cellSizeA;
    public static int frameWidth;
    public static int cellSizeB;
    public static int miniSizeA;
    public static int miniSizeB;
    public static int cellSizeC;
    public static int keyHeightA;
    public static int keyPadA;
    public static int keyPadB;
    public static int barHeightA;
    public static int barHeightB;
    public static int cellSizeD;
    public static int keyHeightB;
    public static int keyHeightC;
    public static int keyHeightD;
    public static int popupWidthA;
    public static int popupHeightA;
    public static int popupHeightB;
    public static int popupWidthB;
    public static int popupWidthC;
    public static int popupHeightC;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapSpacing;
    public static int menuWidthA;
    public static int menuWidthB;
    public static int menuHeightA;
    public static int menuHeightB;
    public static int menuWidthC;
    public static int fontHeightA;
    public static int fontHeightB;
    public static int fontHeightC;
    public static int fontHeightD;
    public static int fontHeightE;
    public static int textHeightA;
    public static int textHeightB;
    public static int textHeightC;
    public static int textWidthA;
    public static int textHeightD;
    public static int iconPadA;
    public static int iconPadB;
    public static int iconPadC;
    public static int bubbleSizeA;
    public static int bubbleSizeB;
    public static int bubbleWidth;
    public static int bubbleHeight;
    public static int tableWidth;
    public static int tableHeight;
    public static int iconOffsetA;
    public static int iconOffsetB;
    public static int panelWidthC;
    public static int panelWidthD;
    public static int rowOffset;
    public static int timerLimit;
    public static int cursorSize;
    public static int cursorPad;

    // Sizes that no screen group writes. Each holds the value its readers imply (the examples in
    // their comments where they give one), for an 800x480 screen.
    public static int padding = 4;
    /**
     * These values fit an 800x480 screen and nothing in this class rescales them. On a 480x320 or
     * 1024x720 group they stay the same pixel counts, so they take up a larger or smaller share of
     * the screen.
     */
    public static int hintSize = 32;
    public static int minLabelWidth = 60;
    public static int bottomBarHeight = 81;
    public static int buttonWidth = 60;
    public static int buttonHeight = 40;
    /** The ticket coin's gap left of the HUD's store button: its 32 px and 5 px clear of the face. */
    public static int buttonGap = 35;
    public static int buttonSize = 40;
    public static int smallButtonWidth = 100;
    public static int smallButtonHeight = 40;
    public static int largeButtonWidth = 200;
    public static int largeButtonHeight = 40;
    public static int minButtonWidth = 120;
    public static int closeButtonInset = 30;
    public static int expandButtonWidth = 40;
    /**
     * The HUD's header panel is gap * 3 + 20 wide and holds three 56 px button faces that
     * ControlPanel steps unitWidth + 5 apart from unitWidth / 2 + 5; these values leave the
     * counters' panel room on every screen group, 480 px wide included.
     */
    public static int gap = 56;
    /**
     * Equal to gap, so at 56 the header panel is 56 * 3 + 20 = 188 px wide. The three faces sit at
     * offsets 33, 94 and 155, starting at 56 / 2 + 5 and stepping 56 + 5 = 61. Changing only one
     * of gap and unitWidth moves the faces without resizing the panel, or the other way round.
     */
    public static int unitWidth = 56;
    public static int unitHeight = 80;
    public static int headerHeight = 120;
    public static int iconWidth = 25;
    public static int iconHeight = 25;
    public static int iconBackWidth = 64;
    public static int iconBackHeight = 64;
    public static int rewardIconWidth = 64;
    public static int rewardIconHeight = 64;
    public static int loadingIconWidth = 32;
    public static int loadingIconHeight = 32;
    /**
     * This starts at the same 275 as loadingFillWidth, and loadingBarHeight starts at the same 64
     * as loadingFrameHeight. They are still separate fields, so assigning one leaves its twin
     * unchanged.
     */
    public static int loadingBarWidth = 275;
    public static int loadingBarHeight = 64;
    public static int loadingFillWidth = 275;
    public static int loadingFrameHeight = 64;
    public static int loadingStripeWidth = 32;
    public static int loadingStripeHeight = 48;
    public static int labelWidth = 100;
    public static int gaugeWidth = 256;
    public static int gaugeHeight = 128;
    public static int gaugeFillWidth = 200;
    public static int panelWidth = 400;
    public static int panelHeight = 300;
    public static int panelMargin = 20;
    public static int listHeight = 300;
    public static int rightEdge = 200;
    public static int rightMargin = 20;
    /**
     * rightMargin above starts at 20 and this one at 10. The names are close but the fields are
     * separate, so a reader must pick the one it means.
     */
    public static int marginRight = 10;
    public static int marginBottom = 10;
    public static int sideMargin = 20;
    public static int arrowMargin = 20;
    public static int badgeInsetX = 64;
    public static int badgeInsetY = 64;
    public static int freeIconGap = 10;
    public static int paidIconGap = 10;
    public static int markerBounce = 32;
    public static int touchOffset = 32;
    public static int spinnerOffset = 20;
    /**
     * These are named like constants but are not final, so any class can assign them at run time.
     * Reads that happen after such an assignment see the new value.
     */
    public static int TICKER_HEIGHT = 32;
    public static int ITEM_SPACING = 40;
    public static int SCROLLBAR_SEGMENT = 20;
    public static int SCROLLBAR_INSET = 10;
    /** Whole units: ParticleManager multiplies a 16.16 unit by it. */
    public static int screenScale = 1;
}
