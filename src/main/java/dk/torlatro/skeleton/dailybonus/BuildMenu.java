/*
 * Runs a modal build menu: a set of tab buttons, each owning a Carousel of StoreItemView tiles,
 * plus a detail area for the focused Guest with a thumbnail, title, stat row, description and
 * build or cancel button. Callers add tabs with addTab and fill them with addBuilding, then open
 * the menu with commit and close it with collapse, which pause and resume the game. Each frame,
 * tick (or updateStandard outside game mode 21) reads the focused item, rebuilds the details when
 * focus moves and returns an action code, while update draws the frame, tiles and price labels.
 * Every position comes from updateLayout, which showDetails and commit call after changing panels
 * or tabs. Game mode 21 uses only tab 5 and shows a handyman slot countdown beside the build
 * button.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.android.playhaven.PlayHavenManager;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.GraphicsHelper;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.attractions.Ride;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.IconLabel;
import dk.torlatro.skeleton.widget.MenuList;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.Rect3;
import dk.torlatro.skeleton.widget.RowLayout;
import dk.torlatro.skeleton.widget.ScrollPanel;
import dk.torlatro.skeleton.widget.Sprite;
import dk.torlatro.skeleton.widget.TextEntry;
import dk.torlatro.skeleton.widget.TextListContainer;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.skeleton.widget.Widget;

public final class BuildMenu extends Widget
{

    /**
     * Each size is a Dimens base value times a fraction, multiplied before the integer divide so
     * precision is kept; a tileWidth of 160 makes ROW_WIDTH 138 and TEXT_GAP 10.
     */
    private static final int ICON_GAP_SMALL = Dimens.tileSpacing * 10 / 160;
    private static final int ICON_WIDTH = Dimens.tileHeightAlt * 18 / 128;
    private static final int TEXT_GAP = Dimens.tileWidth * 10 / 160;
    private static final int ROW_PAD = Dimens.tileHeight * 6 / 128;
    private static final int ROW_WIDTH = Dimens.tileWidth * 138 / 160;
    private static final int ROW_HEIGHT = Dimens.tileHeight * 109 / 128;
    /**
     * Negative, so the image that update draws behind the thumbnail starts left of thumbBounds.x;
     * with mapWidth 876 the offset is -32 before it is scaled by the thumbnail size.
     */
    private static final int ARROW_OFFSET = Dimens.mapWidth * -32 / 876;
    /**
     * Released together with infoPanel in showDetails and dispose.
     */
    private RowLayout tooltipPanel;
    /**
     * Stat row for the focused item, rebuilt on every showDetails call; it stays null for items
     * that are neither kind 4 nor kind 7 outside game mode 21, and updateLayout then reserves one
     * line of font 0 for it.
     */
    private RowLayout infoPanel;
    private int count = 0;
    /**
     * Cancel-mode flag as it was before the last setCancelMode call; updateStandard passes it back
     * to setCancelMode to restore the earlier button once a purchasable item is focused again.
     */
    public boolean previousMode = false;
    private boolean mode = false;
    /**
     * Set in game mode 21 while the selected item's handyman slot is busy, so tick rebuilds the
     * details once when the slot frees and then clears it.
     */
    private boolean pendingRefresh = false;
    /**
     * activeRow is -1 until the first tab is added. state is 1 while open and 0 when closed, and
     * tick and update act only in state 1.
     */
    int activeRow = -1, state = 0;
    /**
     * Description area for building items; overlay2 holds a MenuList of quest lines for other
     * items, and showDetails makes exactly one of the two visible. Both are placed on footerBounds
     * by updateLayout.
     */
    private TextListContainer background = new TextListContainer(0, 0, Canvas2.width, Canvas2.height), overlay2;
    /**
     * Countdown label next to the build button in game mode 21; updateStandard hides it on every
     * tick in other modes.
     */
    public IconLabel timeLabel;
    private Button2 closeButton;
    public Button2 buildButton, cancelButton;
    private ScrollPanel titleLabel;
    /**
     * All recomputed by updateLayout: bounds is the padded menu frame, listBounds the carousel
     * strip at the bottom, thumbBounds the preview image, infoBounds the stat row under the title,
     * footerBounds the description area between that row and the strip.
     */
    private Rect3 bounds, listBounds, thumbBounds, infoBounds, footerBounds;
    /**
     * One Carousel per tab, kept at the same index as its button in buttons; that index is the tab
     * number addTab returns.
     */
    private ObjectList rows;
    public ObjectList buttons;
    /**
     * Item whose details were last built. Ticks compare the selection against it by identity, so
     * showDetails runs only when focus moves; commit sets it to null so the first tick after
     * opening rebuilds the details.
     */
    Guest lastBuilding = null;

    public BuildMenu(int x, int y)
    {
        // Subtraction binds tighter than the shift, so this centres the menu: (Canvas2.width - x) /
        // 2. Example: a width of 1280 with x = 1000 gives 140.
        super(Canvas2.width - x >> 1, Canvas2.height - y >> 1, x, y);
        this.background.backgroundColor = 13400832;
        // Placeholder item 0, whose text showDetails replaces through getItem(0) with the
        // building's description.
        this.background.addText("temp", 4, false, false);
        addChild(this.background);
        timeLabel = new IconLabel(null, 10, "00:00", 0, 0, Canvas2.width);
        addChild(timeLabel);
        // Hidden until game mode 21 finds a busy handyman slot for the selected item.
        timeLabel.setVisible(false);
        overlay2 = new TextListContainer(0, 0, Canvas2.width, Canvas2.height);
        overlay2.backgroundColor = 13400832;
        MenuList menuList = new MenuList(0, 0, Canvas2.width, Canvas2.height, 0, 4);
        // This list is item 0 of overlay2; showDetails casts it back from getItem(0) and refills
        // it.
        overlay2.addItem(menuList, false);
        addChild(overlay2);
        // The close, build and cancel buttons get slot codes 4, 3 and 5, the values the switch in
        // tick and updateStandard recognises; tab buttons take codes from 6 upward.
        closeButton = new Button2(false, null, -1, -1, 293, -1, 0, 0);
        closeButton.setSlot(1, 4, -1);
        addChild(closeButton);
        // Only the label code and the last constructor argument differ between modes; both
        // variants receive slot 3 just below.
        if (StateInGame.getGameMode() == 21)
        {
            buildButton = new Button2(false, null, ScreenManager.getCodeOffset(9), -1, 301, 302, 0, -timeLabel.getHeight() - MenuRenderer.PADDING * 2);
        }
        else
        {
            buildButton = new Button2(false, null, ScreenManager.getCodeOffset(2), -1, 301, 302, 0, 0);
        }
        buildButton.setSlot(1, 3, 122);
        addChild(buildButton);
        cancelButton = new Button2(false, null, ScreenManager.getCodeOffset(5), -1, 301, 302, 0, 0);
        cancelButton.setSlot(1, 5, 122);
        // Starts hidden; setCancelMode always shows exactly one of the build and cancel buttons.
        cancelButton.setVisible(false);
        addChild(cancelButton);
        titleLabel = new ScrollPanel(0, 0, Canvas2.width, Canvas2.height);
        // Entry 0 of this panel is the title text that showDetails fetches and resizes.
        titleLabel.addLabel("title", 7, null, true);
        addChild(titleLabel);
        bounds = new Rect3();
        listBounds = new Rect3();
        thumbBounds = new Rect3();
        infoBounds = new Rect3();
        footerBounds = new Rect3();
        rows = new ObjectList();
        // Both lists start empty and addTab appends to them in step, so index i in one matches
        // index i in the other.
        buttons = new ObjectList();
    }

    /**
     * Building items count as purchasable whatever their cost; any other item is not when its cost
     * is 0, or when it belongs to quest 37 and has no voucher. Example: a non-building item of
     * cost 50 with no quest is purchasable, the same item with cost 0 is not.
     */
    private boolean isPurchasable(Guest guest)
    {
        return guest.isBuilding() || ((guest.quest != null && guest.quest.questIndex == 37 && !guest.hasVoucher()) || guest.cost == 0 ? false : true);
    }

    /**
     * Rebuilds the detail area for one item: description or quest lines, then the stat row, then
     * layout and title. Ticks call it on a focus change, refresh calls it on demand, and game mode
     * 21 calls it again once a busy slot frees.
     */
    private void showDetails(Guest guest)
    {
        // Old panels are disposed first so each call starts without an info row; updateLayout
        // later sizes infoBounds by whether infoPanel is null.
        if (this.infoPanel != null)
        {
            this.infoPanel.dispose();
            this.infoPanel = null;
        }
        if (this.tooltipPanel != null)
        {
            this.tooltipPanel.dispose();
            this.tooltipPanel = null;
        }
        if (guest.isBuilding())
        {
            this.background.getItem(0).setText(StringTable.lookup(guest.descId));
            this.background.layoutItems();
            this.background.setVisible(true);
            this.overlay2.setVisible(false);
        }
        else
        {
            MenuList menuList = (MenuList) this.overlay2.getItem(0);
            // Clearing and laying out before adding removes the previous item's lines, so they
            // never mix with the new ones.
            menuList.items.clear();
            menuList.layoutItems();
            TextEntry items[];
            if (guest.quest != null)
            {
                items = guest.quest.buildDescriptions(false, false);
            }
            else
            {
                // Without a quest a single fixed string entry is shown.
                items = new TextEntry[1];
                items[0] = new TextEntry();
                items[0].selected = false;
                items[0].text = StringTable.lookup(0x100050);
            }
            for (int i = 0; i < items.length; i++)
            {
                // The flag is true only for the final entry; with three entries only index 2
                // passes true.
                menuList.addItem(items[i].text, i == items.length - 1);
            }
            this.overlay2.layoutItems();
            this.background.setVisible(false);
            this.overlay2.setVisible(true);
        }
        String name, statsTitle;
        Sprite iconTime, iconCost, iconQueue, iconCapacity;
        IconLabel time, separator, cost, queue, capacity;
        TextWidget stats;
        if (guest.isKind(4))
        {
            Coaster coaster = (Coaster) guest;
            // Kind 4 items get three cells: duration, an "=" separator and a text cell naming the
            // car count.
            this.infoPanel = new RowLayout(false, 3, 0, 0, Canvas2.width, Canvas2.height);
            // timeA is scaled by 1000 before the cast to long, so a fractional value such as 1.5
            // becomes 1500 instead of being cut to 1.
            name = GameUtils.formatDurationUnits((long) (coaster.timeA * 1000), 2);
            iconTime = Sprite.forImage(297);
            String cars;
            // One car and two cars each have their own string; any other count, such as 5, uses
            // the third string.
            if (coaster.cars == 1)
            {
                cars = StringTable.lookup(2490372);
            }
            else if (coaster.cars == 2)
            {
                cars = StringTable.lookup(2490373);
            }
            else
            {
                cars = StringTable.lookup(2490374);
            }
            // The chosen car string fills the first placeholder of the template string.
            statsTitle = GameUtils.replaceFirstPlaceholder(StringTable.lookup(1769473), cars);
            time = new IconLabel(iconTime, 0, name, 0, 0, Canvas2.width);
            this.infoPanel.addToRow(0, time, false);
            separator = new IconLabel(7, "=", 0, 0);
            this.infoPanel.addToRow(1, separator, false);
            stats = new TextWidget(0, 0, Canvas2.width, DebugFont.lineHeights[0], 0, statsTitle, 0);
            // The offset is zeroed and the width cut to the measured text, so the cell is only as
            // wide as its text rather than the full canvas width it was created with.
            stats.setOffset(0);
            stats.setWidth(stats.getTextWidth());
            this.infoPanel.addToRow(2, stats, false);
        }
        else if (guest.isKind(7))
        {
            Ride ride = (Ride) guest;
            // Kind 7 rides use up to seven cells: duration, "=", earnings, "+", park rank, "+",
            // tickets.
            this.infoPanel = new RowLayout(false, 7, 0, 0, Canvas2.width, Canvas2.height);
            name = GameUtils.formatDurationUnits((long) (ride.count * 1000), 2);
            statsTitle = GameUtils.formatWithUnit(1, ride.earningsPerCollect[0], "$");
            // queueText formats ticketsPerCollect and capacityText formats parkRankPerCollect;
            // only element 0 of each array is read here.
            String queueText = GameUtils.formatThousands(ride.ticketsPerCollect[0]);
            String capacityText = GameUtils.formatThousands(ride.parkRankPerCollect[0]);
            iconTime = Sprite.forImage(297);
            iconCost = Sprite.forImage(295);
            iconQueue = Sprite.forImage(298);
            iconCapacity = Sprite.forImage(310);
            // index grows only when a cell is added, so cells stay contiguous. Example: earnings
            // 0, rank 5, tickets 3 gives duration, "=", rank and tickets in cells 0 to 3 with no
            // "+".
            boolean added = false;
            int index = 0;
            time = new IconLabel(iconTime, 0, name, 0, 0, Canvas2.width);
            this.infoPanel.addToRow(index++, time, false);
            separator = new IconLabel(7, "=", 0, 0);
            this.infoPanel.addToRow(index++, separator, false);
            if (ride.earningsPerCollect[0] > 0)
            {
                added = true;
                cost = new IconLabel(iconCost, 0, statsTitle, 0, 0, Canvas2.width);
                this.infoPanel.addToRow(index++, cost, false);
            }
            // only a leading cost entry gets a "+" before the following entries
            if (ride.parkRankPerCollect[0] > 0)
            {
                if (added)
                {
                    queue = new IconLabel(7, "+", 0, 0);
                    this.infoPanel.addToRow(index++, queue, false);
                }
                capacity = new IconLabel(iconQueue, 0, capacityText, 0, 0, Canvas2.width);
                this.infoPanel.addToRow(index++, capacity, false);
            }
            if (ride.ticketsPerCollect[0] > 0)
            {
                if (added)
                {
                    queue = new IconLabel(7, "+", 0, 0);
                    this.infoPanel.addToRow(index++, queue, false);
                }
                capacity = new IconLabel(iconCapacity, 0, queueText, 0, 0, Canvas2.width);
                this.infoPanel.addToRow(index++, capacity, false);
            }
        }
        else if (StateInGame.getGameMode() == 21)
        {
            // Items reaching this branch in game mode 21 are cast to Path for their time field.
            Path path = (Path) guest;
            this.infoPanel = new RowLayout(false, 3, 0, 0, Canvas2.width, MenuRenderer.textSpan(0, 1));
            StoreItemView selected = getSelectedView();
            // The timer visibility follows whether the selected item's handyman slot is occupied;
            // with no selection or a negative job index it keeps its previous state.
            if (selected != null)
            {
                int indexPart = PartManager.indexOfJob(selected.item.id);
                if (indexPart >= 0)
                {
                    if (HandymanManager.isSlotOccupied(indexPart))
                    {
                        this.timeLabel.setVisible(true);
                    }
                    else
                    {
                        this.timeLabel.setVisible(false);
                    }
                }
            }

            name = GameUtils.formatDurationUnits(path.time * 1000L, 2);
            iconTime = Sprite.forImage(297);
            statsTitle = StringTable.lookup(2490374);

            GameUtils.replaceFirstPlaceholder(StringTable.lookup(1769473), statsTitle);
            stats = new TextWidget(0, 0, Canvas2.width, DebugFont.lineHeights[0], 0, null, 0);
            stats.setOffset(0);
            stats.setWidth(stats.getTextWidth());
            // Unlike the coaster row, the text cell comes first here, then the separator, then the
            // duration.
            this.infoPanel.addToRow(0, stats, false);

            separator = new IconLabel(7, null, 0, 0);
            this.infoPanel.addToRow(1, separator, false);
            time = new IconLabel(iconTime, 0, name, 0, 0, Canvas2.width);
            this.infoPanel.addToRow(2, time, false);
        }
        // Layout runs before the title is set so the new info row is placed and infoBounds takes
        // its height.
        updateLayout();
        TextWidget title;
        title = (TextWidget) this.titleLabel.getEntry(0);
        title.setText(StringTable.lookup(guest.nameId));
        // The title is cut to its measured width so the comparison below can tell whether it
        // overflows the panel.
        title.setWidth(title.getTextWidth());
        // Scrolling is switched on only when the value drawBackground returns is greater than the
        // panel width.
        this.titleLabel.setScrolling(this.titleLabel.drawBackground() > this.titleLabel.getWidth());
        this.titleLabel.drawForeground();
        this.titleLabel.drawBackground();
    }

    /**
     * Tab icon y below listBounds.y as a fraction of gridWidth: tab 0 at 18/192, tab 1 at 65/192,
     * any later tab at 110/192, and every tab at 18/192 in game mode 21. With gridWidth 192 the
     * offsets are 18, 65 and 110.
     */
    private int getTabY(int i)
    {
        return StateInGame.getGameMode() == 21 ? this.listBounds.y + Dimens.gridWidth * 18 / 192
                : (i == 0 ? this.listBounds.y + Dimens.gridWidth * 18 / 192
                : i == 1 ? this.listBounds.y + Dimens.gridWidth * 65 / 192
                : this.listBounds.y + Dimens.gridWidth * 110 / 192);
    }

    /**
     * Readies one tab after it is created or when the menu opens: focuses item 0 if nothing is
     * focused, scrolls to the focused item and sets the tab button's pointer state. Tabs with no
     * items only get the first carousel call.
     */
    private void resetTab(int i)
    {
        boolean inactive = false;
        this.getCarousel(i).drawForeground();
        if (this.getCarousel(i).getItemCount() > 0)
        {
            if (this.getCarousel(i).getFocusedIndex() == -1)
            {
                this.getCarousel(i).selectItem(0, true);
            }
            this.getCarousel(i).scrollToItem(this.getCarousel(i).getFocusedIndex(), true, true);
            // inactive stays false, so the active tab's button gets false and every other tab's
            // button gets true, matching selectTab.
            this.getTabButton(i).setPointerState((this.activeRow != i) ? true : inactive, true);
        }
    }

    private Button2 getTabButton(int i)
    {
        return (Button2) this.buttons.get(i);
    }

    private boolean hasItems(int i)
    {
        // commit uses this to hide buttons of empty tabs and to move away from an empty active
        // tab.
        return this.getCarousel(i).getItemCount() > 0;
    }

    /**
     * Recomputes every rectangle and child position from MenuRenderer.screenBounds; showDetails
     * and commit call it, and anything that changes the info row or tab set needs it again before
     * the next draw.
     */
    public final void updateLayout()
    {
        // Only decides whether the build and cancel buttons get lifted by two more paddings.
        boolean smallTabs = GameConfig.screenHeight < 768 ? true : false;
        int padding = MenuRenderer.PADDING * 2;
        /* work out overall bounds */
        this.bounds.x = MenuRenderer.screenBounds.x;
        this.bounds.y = MenuRenderer.screenBounds.y;
        this.bounds.width = MenuRenderer.screenBounds.width;
        this.bounds.height = MenuRenderer.screenBounds.height;
        // Half the padding is taken from each side. Example: PADDING 8 gives padding 16, so x moves
        // by 8 and width shrinks by 16.
        this.bounds.x += padding >> 1;
        this.bounds.width -= padding;
        this.bounds.y += padding >> 1;
        this.bounds.height -= padding;
        /* close button */
        this.closeButton.setAbsolutePosition(this.bounds.getRight() - MenuRenderer.PADDING * 3 * 2, this.bounds.y + MenuRenderer.PADDING * 2 * 2);
        /* create page boundary */
        this.listBounds.width = this.bounds.width - padding * 4;
        this.listBounds.height = MenuRenderer.getPanelHeight(MenuRenderer.primaryPanel);
        this.listBounds.setPosition(this.bounds.x + (this.bounds.width - this.listBounds.width) / 2, this.bounds.getBottom() - padding * 2 - this.listBounds.height);
        /* thumbnail */
        this.thumbBounds.y = this.bounds.y + padding * 2;
        this.thumbBounds.x = this.bounds.x + padding * 2;
        // This first height is only the room above the strip; fitScale turns it into a scale that
        // is applied to both base sizes, so the thumbnail keeps the menuHeightA to menuHeightB
        // ratio.
        this.thumbBounds.height = this.listBounds.y - padding - this.thumbBounds.y;
        int wideOrTall = Carousel.fitScale(Dimens.menuHeightA, Dimens.menuHeightB, Dimens.menuHeightA, this.thumbBounds.height);
        this.thumbBounds.width = GameUtils.fixedMultiply(Dimens.menuHeightA, wideOrTall);
        this.thumbBounds.height = GameUtils.fixedMultiply(Dimens.menuHeightB, wideOrTall);
        /* title */
        this.titleLabel.setAbsolutePosition(this.thumbBounds.getRight() + padding, this.thumbBounds.y);
        // The title runs from one padding right of the thumbnail to one padding before the close
        // button, so the close button must be placed first.
        this.titleLabel.setWidth(this.closeButton.getOriginX() - padding - this.titleLabel.getOriginX());
        this.titleLabel.setHeight(DebugFont.lineHeights[7]);
        /* build and cancel buttons */
        int y = this.listBounds.y - this.buildButton.getHeight() / 2;
        if (!smallTabs)
        {
            y -= padding * 2;
        }
        this.buildButton.setAbsolutePosition(this.bounds.getRight() - padding * 2 - this.buildButton.getWidth() / 2, y - timeLabel.getHeight() - MenuRenderer.PADDING * 2);
        this.cancelButton.setAbsolutePosition(this.bounds.getRight() - padding * 2 - this.cancelButton.getWidth() / 2, y - timeLabel.getHeight() - MenuRenderer.PADDING * 2);
        /* info panel and description area */
        this.infoBounds.width = this.bounds.width - padding - this.titleLabel.getOriginX();
        if (this.infoPanel == null)
        {
            // With no info row one line of font 0 is reserved, so the description area keeps the
            // same top.
            this.infoBounds.height = DebugFont.lineHeights[0];
        }
        else
        {
            this.infoBounds.height = this.infoPanel.maxHeight();
        }
        this.infoBounds.x = this.titleLabel.getOriginX();
        this.footerBounds.x = this.infoBounds.x;
        // The footer stops four paddings left of the build button's origin so descriptions do not
        // run under it.
        this.footerBounds.width = this.buildButton.getOriginX() - padding * 2 - padding * 2 - this.titleLabel.getOriginX();
        this.infoBounds.y = this.titleLabel.getBottom();
        this.footerBounds.y = this.infoBounds.getBottom();
        // The footer fills from the bottom of the info row down to the top of the strip.
        this.footerBounds.height = this.listBounds.y - this.footerBounds.y;
        // background and overlay2 share the footer rectangle, so showDetails swaps them in place
        // just by changing visibility.
        this.background.setAbsolutePosition(this.footerBounds.x, this.footerBounds.y);
        this.background.setSize(this.footerBounds.width, this.footerBounds.height);
        this.overlay2.setAbsolutePosition(this.footerBounds.x, this.footerBounds.y);
        this.overlay2.setSize(this.footerBounds.width, this.footerBounds.height);
        if (this.infoPanel != null)
        {
            // The row gets its content width plus four PADDINGs, capped at infoBounds.width.
            // Example: content 300 with PADDING 8 gives 332, or 280 if infoBounds is only 280
            // wide.
            int pw = this.infoPanel.totalWidth() + MenuRenderer.PADDING * 4;
            this.infoPanel.setAbsolutePosition(this.infoBounds.x, this.infoBounds.y);
            this.infoPanel.setWidth(Math.min(pw, this.infoBounds.width));
            this.infoPanel.setHeight(this.infoBounds.height);
            this.infoPanel.layoutRows();
        }
        /* position carousels and tab buttons */
        int left = this.listBounds.x + (Dimens.gridHeight * 87 / 256);
        int portraitCap = Dimens.gridHeight * 214 / 256;
        int rollLeft = this.listBounds.x + portraitCap;
        int rollRight = this.listBounds.getRight() - (Dimens.cellSizeA * 37 / 64);
        for (int i = 0; i < this.rows.size(); ++i)
        {
            // game mode 21 only lays out the sixth row
            if (StateInGame.getGameMode() == 21)
            {
                i = 5;
            }
            Carousel r = (Carousel) this.rows.get(i);
            r.setItemGap(MenuRenderer.PADDING >> 1);
            r.disableScaling(false);
            // Subtraction binds tighter than the shift, so each carousel is centred vertically in
            // the strip. Example: strip height 200 and ROW_HEIGHT 109 give an offset of 45.
            r.setBounds(rollLeft, this.listBounds.y + (this.listBounds.height - ROW_HEIGHT >> 1), rollRight - rollLeft, ROW_HEIGHT, true);
            r.setCenterOffset(Dimens.arrowMargin + (ROW_WIDTH >> 1));
            this.getTabButton(i).setAbsolutePosition(left, this.getTabY(i));
        }
    }

    // tick used outside game mode 21; returns the chosen action or 0xFFFFFE
    private int updateStandard()
    {
        // 0xFFFFFE is the no-action value, returned when the menu is closed or nothing acts this
        // frame.
        int n = 0x00FFFFFE;
        this.timeLabel.setVisible(false);
        if (this.state == 1)
        {
            boolean showDescription;
            // showDescription is true only with a selection and a purchasable item; it gates both
            // the carousel codes and the build press below.
            if (getSelectedIndex() != -1)
            {
                Guest guest = this.getSelectedView().item;
                showDescription = this.isPurchasable(guest);
                if (guest != this.lastBuilding)
                {
                    this.showDetails(guest);
                    this.lastBuilding = guest;
                }
                // A purchasable item restores the earlier cancel mode and labels the build button
                // with code 2 for buildings or 24 otherwise; any other item switches to cancel
                // mode and keeps the earlier flag in previousMode.
                if (this.isPurchasable(guest))
                {
                    this.setCancelMode(this.previousMode);
                    if (guest.isBuilding())
                    {
                        this.setBuildLabel(ScreenManager.getCodeOffset(2));
                    }
                    else
                    {
                        this.setBuildLabel(ScreenManager.getCodeOffset(24));
                    }
                }
                else
                {
                    this.previousMode = this.setCancelMode(true);
                }
            }
            else
            {
                showDescription = false;
            }
            // activeRow indexes rows directly, so ticking while open needs at least one tab, which
            // commit's callers must have added.
            int row = this.getCarousel(this.activeRow).getPressedIndex();
            if (row != -1)
            {
                // Pressing a tile plays sound 133 for building items and 123 for any other item.
                if (this.getItem(this.activeRow, row).item.isBuilding())
                {
                    SoundPlayer.play(133);
                }
                else
                {
                    SoundPlayer.play(123);
                }
            }
            int i = 0;
            while (i < this.rows.size())
            {
                int s;
                // Each carousel is updated and told whether it is active. Its code replaces n only
                // when showDescription holds and the code is below 6, so the last qualifying
                // carousel wins. Example: codes 2, 7, 1 leave n at 1.
                s = this.getCarousel(i).update(i == this.activeRow);
                if (!showDescription || s >= 6)
                {
                    s = n;
                }
                i++;
                n = s;
            }
            // The widget's own press code decides last: 3 (build) counts only with
            // showDescription, 4 and 5 are returned as they are, and 6 to 11 switch to tab s - 6
            // while leaving n, so up to six tab buttons respond.
            final int s = super.tick();
            switch (s)
            {
                case 3:
                    if (showDescription)
                    {
                        n = 3;
                    }
                    break;
                case 4:
                    n = 4;
                    break;
                case 5:
                    n = 5;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    this.selectTab(s - 6);
                    break;
                default:
                    break;
            }
        }
        return n;
    }

    /**
     * Appends a tab made of a new carousel and its button and returns its index; the first tab
     * added becomes the active one. i is passed to the button constructor.
     */
    public final int addTab(int i)
    {
        int m = this.rows.size();
        // The carousel starts at the menu's position and size; updateLayout later moves and
        // resizes it.
        Carousel r = new Carousel(3, 0, this.getAbsoluteX(), this.getAbsoluteY(), this.getWidth(), ROW_HEIGHT, ROW_WIDTH, ROW_HEIGHT);
        Button2 b = new Button2(false, null, i, -1, 287, -1, 0, 0);
        // This action code is how updateStandard and tick map a button press back to this tab.
        b.setSlot(1, m + 6, 122);
        b.resetScaleStart(0.0f);
        // This initial pointer state is replaced by resetTab at the end of this method.
        b.setPointerState(false, true);
        this.buttons.add(b);
        this.addChild(b);
        this.rows.add(r);
        if (this.activeRow == -1)
        {
            this.selectTab(m);
        }
        this.resetTab(m);
        return m;
    }

    /**
     * Adds item b to tab i's carousel and returns its index there, or -1 when it is skipped. Quest
     * 37 items whose type carries item flag 1 are not added and get enabled set to false instead.
     */
    public final int addBuilding(int i, Guest b, boolean fixedSize)
    {
        int n = -1;
        int p = this.getCarousel(i).getItemCount();

        if (b.quest != null && b.quest.questIndex == 37 && StateInGame.hasItemFlag(b.typeId, 1))
        {
            b.enabled = false;
        }
        else
        {
            // The tile takes the current item count as its index, so indices follow the order
            // items are added.
            StoreItemView r = new StoreItemView(p, b, ROW_WIDTH, ROW_HEIGHT);

            if (b.isWaiting())
            {
                // Items for which isWaiting is true get a progress display on their tile.
                r.showProgress(4.0F, 1.0F, 20);
            }
            this.getCarousel(i).addItem(r, false);
            // The first item added to an empty tab becomes its focused item, so getSelectedIndex
            // has a focus to report.
            if (this.getCarousel(i).getFocusedIndex() == -1)
            {
                this.getCarousel(i).selectItem(0, true);
            }
            n = p;
        }
        return n;
    }

    public final StoreItemView getItem(int i, int i1)
    {
        return (StoreItemView) this.getCarousel(i).getTile(i1);
    }

    /**
     * Disposes any detail panels, clears the lists and drops every reference before the base class
     * disposes; the menu cannot be used again afterwards because rows and buttons are null.
     */
    @Override
    public final void dispose()
    {
        this.rows.clear();
        this.rows = null;
        this.buttons.clear();
        this.buttons = null;
        this.bounds = null;
        this.titleLabel = null;
        this.background = null;
        this.overlay2 = null;
        if (this.infoPanel != null)
        {
            this.infoPanel.dispose();
            this.infoPanel = null;
        }
        if (this.tooltipPanel != null)
        {
            this.tooltipPanel.dispose();
            this.tooltipPanel = null;
        }
        this.bounds = null;
        this.listBounds = null;
        this.thumbBounds = null;
        this.infoBounds = null;
        this.footerBounds = null;
        this.timeLabel = null;
        this.closeButton = null;
        this.buildButton = null;
        this.cancelButton = null;
        this.lastBuilding = null;
        super.dispose();
    }

    /**
     * Shows the cancel button and sets carousel colour mode 5 when b is true, otherwise the build
     * button and mode 3. Returns the flag held before this call, which is also kept in
     * previousMode. Example: calling with true while mode is false returns false.
     */
    public final boolean setCancelMode(boolean b)
    {
        this.previousMode = this.mode;
        this.mode = b;
        final int carouselMode = b ? 5 : 3;
        this.cancelButton.setVisible(b);
        this.buildButton.setVisible(!b);
        for (int i = 0; i < this.rows.size(); ++i)
        {
            this.getCarousel(i).setDefaultColor(carouselMode);
        }
        return this.previousMode;
    }

    /**
     * Per-frame update that returns an action code; game mode 21 runs this handyman-aware variant,
     * and every other mode defers to updateStandard.
     */
    @Override
    public final int tick()
    {
        int n;
        if (StateInGame.getGameMode() == 21)
        {
            n = 0x00FFFFFE;
            // In game mode 21 the build button is shown and cancel hidden at the start of each
            // tick, before the selection is checked.
            this.cancelButton.setVisible(false);
            this.buildButton.setVisible(true);
            if (this.state == 1)
            {
                boolean showDescription;
                if (this.getSelectedIndex() != -1)
                {
                    Guest guest = this.getSelectedView().item;
                    showDescription = this.isPurchasable(guest);
                    if (guest != this.lastBuilding)
                    {
                        this.showDetails(guest);
                        this.lastBuilding = guest;
                    }
                    if (this.isPurchasable(guest))
                    {
                        // While the slot is free the details are rebuilt once if a busy period
                        // just ended, the button gets label code 10 and the countdown is hidden.
                        int partIndex = PartManager.indexOfJob(this.getSelectedView().item.id);
                        if (!HandymanManager.isSlotOccupied(partIndex))
                        {
                            if (this.pendingRefresh)
                            {
                                this.showDetails(guest);
                                this.pendingRefresh = false;
                            }
                            setBuildLabel(ScreenManager.getCodeOffset(10));
                            timeLabel.setVisible(false);
                        }
                        else
                        {
                            // While the slot is busy the button gets label code 38 and the
                            // countdown shows the remaining slot duration.
                            pendingRefresh = true;
                            setBuildLabel(ScreenManager.getCodeOffset(38));
                            Sprite sprite = Sprite.forImage(297);
                            String t = GameUtils.formatDuration((long) HandymanManager.getSlotDuration(partIndex));
                            // pad every single-digit field of the time with a leading zero
                            int l = -1;
                            // Trace for "1:2:3": the colon at 1 pads to "01:2:3"; that colon moves
                            // to index 2, is met again with a gap of 1, and l becomes 2. The colon
                            // at 4 pads to "01:02:3", then the tail check gives "01:02:03".
                            for (int i = 0; i < t.length(); i++)
                            {
                                if (t.charAt(i) == ':')
                                {
                                    if (((i - l) == 2))
                                    {
                                        t = t.substring(0, l + 1) + "0" + t.substring(l + 1, t.length());
                                    }
                                    l = i;
                                }
                            }
                            if ((t.length() - l) == 2)
                            {
                                t = t.substring(0, l + 1) + "0" + t.substring(l + 1, t.length());
                            }
                            // The timer sits left of the build button by the sprite width plus one
                            // PADDING, halfway between the button's centre and the strip top,
                            // lifted by the sprite height.
                            timeLabel.setAbsolutePosition(buildButton.getAbsoluteX() - sprite.getWidth() - MenuRenderer.PADDING, (this.buildButton.getAbsoluteY() + this.buildButton.getHeight() / 2 + listBounds.y) / 2 - sprite.getHeight());
                            timeLabel.setContent(sprite, 10, t);
                            timeLabel.setVisible(true);
                        }
                    }
                    else
                    {
                        this.previousMode = this.setCancelMode(true);
                    }
                }
                else
                {
                    showDescription = false;
                }
                int row = this.getCarousel(this.activeRow).getPressedIndex();
                if (row != -1)
                {
                    if (this.getItem(this.activeRow, row).item.isBuilding())
                    {
                        SoundPlayer.play(133);
                    }
                    else
                    {
                        SoundPlayer.play(123);
                    }
                }
                int i = 0;
                while (i < this.rows.size())
                {
                    int s = this.getCarousel(i).update(i == this.activeRow);
                    if (!showDescription || s >= 6)
                    {
                        s = n;
                    }
                    i++;
                    n = s;
                }
                final int s = super.tick();
                switch (s)
                {
                    case 3:
                        // With an active handyman session a build press opens a form dialog and
                        // stores the selected item's id in PartManager.queuedIndex instead of
                        // returning 3; n keeps its carousel value.
                        if (StateInGame.getGameMode() == 21 && HandymanManager.isSessionActive() && showDescription)
                        {
                            DialogManager.createFormDialog(StringTable.lookup(2949141), -1, null, 57, 0, false);
                            PartManager.queuedIndex = this.getSelectedView().getItem().id;
                            break;
                        }
                        if (showDescription)
                        {
                            n = 3;
                        }
                        break;
                    case 4:
                        n = 4;
                        break;
                    case 5:
                        n = 5;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        this.selectTab(s - 6);
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            n = this.updateStandard();
        }
        return n;
    }

    /**
     * Switches the active tab only when i differs from the current one, holds the build button,
     * and sets every tab button's pointer state to true except the new active tab's.
     */
    public final void selectTab(int i)
    {
        if (i != this.activeRow)
        {
            this.buildButton.setHeld(true);
            this.activeRow = i;
            for (int j = 0; j < this.rows.size(); j++)
            {
                this.getTabButton(j).setPointerState(!(this.activeRow == j), false);
            }
        }
    }

    public final Carousel getCarousel(int i)
    {
        return (Carousel) this.rows.get(i);
    }

    /**
     * Draws the open menu: frame, the strip tinted for the active tab, the tab icon, clipped
     * tiles, scroll hints, child widgets, then thumbnail, info row and price labels over the build
     * button. Draws nothing when state is not 1.
     */
    @Override
    public final void update()
    {
        if (this.state == 1)
        {
            MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 0xFF, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            Guest guest = (this.getSelectedView() != null) ? this.getSelectedView().item : null;
            // Tab 0 uses the primary panel, tab 1 the secondary and any later tab the tertiary;
            // game mode 21 always uses the primary.
            int[] color = StateInGame.getGameMode() == 21 ? MenuRenderer.primaryPanel : (this.activeRow == 0 ? MenuRenderer.primaryPanel : (this.activeRow == 1 ? MenuRenderer.secondaryPanel : MenuRenderer.tertiaryPanel));
            MenuRenderer.drawHorizontalFrame(color, 0xFF, this.listBounds.x, this.listBounds.y, this.listBounds.width);
            Draw.drawImage(this.getTabButton(this.activeRow).getIconId(), this.getTabButton(this.activeRow).getAbsoluteX() + MenuRenderer.PADDING * 4, this.getTabY(this.activeRow));
            Carousel ca = this.getCarousel(this.activeRow);
            ca.updateVisibility();
            // Tiles are drawn inside a clip as wide as the carousel and as tall as the frame, so
            // scrolled tiles are cut at the carousel edges.
            MenuRenderer.drawClipped(ca.getAbsoluteX(), this.bounds.y, ca.getWidth(), this.bounds.height);
            for (int i = 0; i < ca.getItemCount(); i++)
            {
                final StoreItemView c = this.getItem(this.activeRow, i);
                // The tile whose item is the selected guest, compared by identity, is highlighted.
                c.setHighlighted(guest == c.getItem());
                if (c != null)
                {
                    c.render();
                }
            }
            MenuRenderer.releaseClip();
            // s is primaryPanel[4] minus labelHeightB; both images 286 below are drawn that far
            // from the strip top, arrowMargin in from each carousel end.
            final int s = -(Dimens.labelHeightB - MenuRenderer.primaryPanel[4]);
            Draw.drawImage(286, ca.getAbsoluteX() + ca.getWidth() - Dimens.arrowMargin, this.listBounds.y + s, true, 0);
            Draw.drawImage(286, ca.getAbsoluteX() + Dimens.arrowMargin, this.listBounds.y + s, false, 0, 255);
            if (ca.getItemCount() > 0)
            {
                // A right hint appears when the last tile runs past the carousel's right edge, a
                // left hint when the first tile starts before its left edge. Example: carousel at
                // 100, width 800, last tile at 850, width 109 ends at 959 > 900.
                if ((ca.getItemX(ca.getItemCount() - 1) + ca.getItemWidth(ca.getItemCount() - 1)) > (ca.getAbsoluteX() + ca.getWidth()))
                {
                    Draw.drawImage(288, ca.getAbsoluteX() + ca.getWidth(), ca.getAbsoluteY() + (ca.getHeight() >> 1), true, 0);
                }
                if (ca.getItemX(0) < ca.getAbsoluteX())
                {
                    Draw.drawImage(288, ca.getAbsoluteX(), ca.getAbsoluteY() + (ca.getHeight() >> 1), false, 0);
                }
            }
            if (guest != null)
            {
                // The build button's pointer state is true for buildings or for items with a
                // nonzero tier and positive cost; it is set only when it differs from
                // isVisibleState, not on every frame.
                final boolean b = (guest.isBuilding() || guest.tier != 0 && guest.cost > 0) ? true : false;
                if (this.buildButton.isVisibleState() != b)
                {
                    this.buildButton.setPointerState(b, false);
                }
            }
            // Children are drawn after the strip and tiles but before the thumbnail and price
            // labels, so those appear on top of the buttons.
            super.update();
            if (guest != null)
            {
                // thumbnail
                final int frameWidth = Carousel.fitScale(Draw.getImageWidth(guest.size), Draw.getImageHeight(guest.size), this.thumbBounds.width, this.thumbBounds.height), frameHeight = frameWidth;
                // x is ARROW_OFFSET scaled by the same factor; the offset is multiplied by 65536
                // going in and the product shifted right 16 coming out.
                final int x = FixedPoint.fixedMul(frameWidth, ARROW_OFFSET * 65536) >> 16;
                Draw.getImageWidth(guest.size);
                Draw.drawImageScaled(292, this.thumbBounds.x + x, this.thumbBounds.y, frameWidth);
                GraphicsHelper.drawSpriteAt(guest.size, this.thumbBounds.x, this.thumbBounds.y, frameWidth, frameHeight, 0, 0);
                if (!guest.isBuilding())
                {
                    // Image 300 marks non-building items, inset from the thumbnail's bottom-right
                    // corner by one eighth of its width; a width of 160 gives an inset of 20.
                    Draw.drawImage(300, this.thumbBounds.getRight() - (this.thumbBounds.width >> 3), this.thumbBounds.getBottom() - (this.thumbBounds.width >> 3));
                }
                // price label below the info panel
                if (!guest.isBuilding())
                {
                    int infoHeight = 0;
                    if (this.infoPanel != null)
                    {
                        infoHeight = this.infoPanel.getHeight();
                    }
                    if (StateInGame.getGameMode() != 21)
                    {
                        Canvas2.drawString(this.infoBounds.x, this.infoBounds.y + infoHeight, StringTable.lookup(0x180000), 0);
                    }
                }
                else if (guest.isKind(7))
                {
                    final int[] slotsX = ((Ride) guest).parkRankPerCollect;
                    final int frameId = ((Ride) guest).frame;
                }
                if (this.infoPanel != null)
                {
                    this.infoPanel.render();
                }
                int indexPart = PartManager.indexOfJob(guest.id);
                if (this.buildButton.isVisible())
                {
                    if (!guest.isBuilding())
                    {
                        // Non-building items with a positive cost show image 309 and the cost a
                        // quarter of the button height above its bottom.
                        if (guest.cost > 0)
                        {
                            final int y = this.buildButton.getBottom() - this.buildButton.getHeight() / 4;
                            Draw.drawImage(309, this.buildButton.getAbsoluteX(), y);
                            MenuRenderer.drawText("" + guest.cost, 8, this.buildButton.getAbsoluteX(), y, true, true);
                        }
                    }
                    else
                    {
                        final String[] strings = new String[3];
                        final int[] icons = new int[3];
                        int count = 0;
                        // Prices are listed when the item is neither purchased nor covered by a
                        // voucher, or in game mode 21 while its slot is busy; otherwise a single
                        // fixed string with icon 295 is shown.
                        if ((!guest.purchased && !guest.hasVoucher()) || (StateInGame.getGameMode() == 21 && HandymanManager.isSlotOccupied(indexPart)))
                        {
                            if (guest.getCashPrice() > 0)
                            {
                                strings[0] = new String(GameUtils.formatWithUnit(3, guest.getCashPrice(), "$"));
                                indexPart = PartManager.indexOfJob(guest.id);
                                if (indexPart >= 0)
                                {
                                    if (guest.isKind(9))
                                    {
                                        // For kind 9 items with a busy slot the amount comes from
                                        // a Path copy of the guest rather than from the cash
                                        // price.
                                        if (HandymanManager.isSlotOccupied(indexPart))
                                        {
                                            Path path = new Path((Path) guest);
                                            strings[0] = new String(GameUtils.formatWithUnit(3, path.getFirstLength(), "$"));
                                        }
                                    }
                                }
                                icons[0] = 295;
                                ++count;
                            }
                            if (guest.getTicketPrice() > 0)
                            {
                                // The ticket price takes the next free entry, so with no cash
                                // price it becomes entry 0.
                                strings[count] = new String("" + GameUtils.formatAbbreviated(3, guest.getTicketPrice()));
                                indexPart = PartManager.indexOfJob(guest.id);
                                if (indexPart >= 0)
                                {
                                    if (guest.isKind(9))
                                    {
                                        if (HandymanManager.isSlotOccupied(indexPart))
                                        {
                                            Path path = new Path((Path) guest);
                                            strings[count] = new String(GameUtils.formatAbbreviated(3, path.getSecondLength()));
                                        }
                                    }
                                }
                                icons[count] = 310;
                                ++count;
                            }
                        }
                        else
                        {
                            strings[0] = new String("" + StringTable.lookup(1769480));
                            icons[0] = 295;
                            count = 1;
                        }
                        // A positive duration is appended last, so at most three entries fill the
                        // arrays.
                        if (guest.durationSeconds > 0)
                        {
                            strings[count] = GameUtils.formatDurationUnits((long) (guest.durationSeconds * 1000), 2);
                            icons[count] = 297;
                            ++count;
                        }
                        // row heights of the icon/text pairs stacked on the build button
                        final int[] heights = new int[strings.length];
                        int total = 0;
                        for (int i = 0; i < count; i++)
                        {
                            // Each row is as tall as the taller of its icon and a font 12 line
                            // with descent, plus one PADDING; total is the sum of all rows.
                            heights[i] = Math.max(Draw.getImageHeight(icons[i]), DebugFont.lineHeights[12] + DebugFont.descents[12]) + MenuRenderer.PADDING;
                            total = heights[i] + total;
                        }
                        final int unit = this.buildButton.getBottom() - this.buildButton.getHeight() / 4;
                        // Rows are spread around unit, a quarter height above the button bottom.
                        // Example: two rows of 40 give total 80 and gap 26, so rows sit at unit -
                        // 27 and unit - 1.
                        int gap = total / (count + 1);
                        final int x2 = this.buildButton.getAbsoluteX();
                        for (int i = 0; i < count; i++)
                        {
                            final int y = gap * i + (unit - (total >> 1) + (gap >> 1));
                            final int iconWidth = Draw.getImageWidth(icons[i]) + MenuRenderer.PADDING / 2;
                            // The label width covers icon, half a PADDING and font 12 text, so
                            // icon and text together are centred on the button's x.
                            final int labelWidth = DebugFont.stringWidth(strings[i], 12) + iconWidth;
                            int partIndex = PartManager.indexOfJob(this.getSelectedView().item.id);
                            final int y2;
                            // In game mode 21 with a busy slot every row is drawn two PADDINGs
                            // lower.
                            if (StateInGame.getGameMode() == 21 && HandymanManager.isSlotOccupied(partIndex))
                            {
                                y2 = MenuRenderer.PADDING * 2;
                            }
                            else
                            {
                                y2 = 0;
                            }
                            Draw.drawImage(icons[i], x2 - (labelWidth >> 1), y + y2);
                            // The text starts half an icon width plus half a PADDING right of the
                            // icon's left edge, and the font 12 line is centred inside the row
                            // height.
                            Canvas2.drawString(x2 - (labelWidth >> 1) + (Draw.getImageWidth(icons[i]) >> 1) + MenuRenderer.PADDING / 2,
                                    y2 + (y - (heights[i] >> 1) + (heights[i] - DebugFont.lineHeights[12] >> 1)), strings[i], 11);
                        }
                        for (int i = 0; i < count; i++)
                        {
                            strings[i] = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the menu: clears the purchase flag, pauses and fades in, forgets the last item so the
     * next tick rebuilds details, then picks a non-empty tab and lays everything out.
     */
    public final void commit()
    {
        PartManager.purchasedAny = false;
        // The game is paused only when the menu was closed, not on a reopen while it is
        // already open.
        if (this.state == 0)
        {
            Main.pause();
        }
        this.state = 1;
        fadeIn();
        lastBuilding = null;
        if (StateInGame.getGameMode() != 21)
        {
            // Outside game mode 21 opening the menu preloads the placement named
            // "ingame_store_open".
            PlayHavenManager.preloadPlacement("ingame_store_open");
        }
        if (StateInGame.getGameMode() == 21)
        {
            // Game mode 21 always opens on tab 5, so at least six tabs must exist in that mode.
            this.activeRow = 5;
        }
        for (int i = 0; i < this.rows.size(); i++)
        {
            // Buttons of tabs with no items are hidden.
            this.getTabButton(i).setVisible(this.hasItems(i));
        }
        // If the active tab is empty the first non-empty tab is selected; when every tab is empty
        // the active tab stays as it is.
        if (this.activeRow != -1 && !this.hasItems(this.activeRow))
        {
            for (int i = 0; i < this.rows.size(); i++)
            {
                if (this.hasItems(i))
                {
                    this.selectTab(i);
                    break;
                }
            }
        }
        // Layout comes before resetTab so each carousel scrolls to its focused item at its final
        // position.
        this.updateLayout();
        for (int i = 0; i < this.rows.size(); i++)
        {
            this.resetTab(i);
        }
    }

    public final void setBuildLabel(int n)
    {
        this.buildButton.setIconId(n);
    }

    public final void collapse()
    {
        // State 0 makes tick and update skip their work until commit is called again.
        this.state = 0;
        Main.resume();
        // The no-purchase event is tracked only outside mode 21, and purchasedAny is cleared so
        // the next open starts fresh.
        if (StateInGame.getGameMode() != 21 && !PartManager.purchasedAny)
        {
            PlayHavenManager.preloadPlacement("build_menu_closed_no_purchase");
        }
        PartManager.purchasedAny = false;
    }

    /**
     * Drops the tutorial arrows left on the tab buttons and the build button.
     */
    public final void clear()
    {
        for (int i = 0; i < this.buttons.size(); i++)
        {
            this.getTabButton(i).clearAnimation();
        }
        this.buildButton.clearAnimation();
    }

    /**
     * Rebuilds the details for the current selection without waiting for a focus change; nothing
     * happens when no index is selected.
     */
    public final void refresh()
    {
        if (this.getSelectedIndex() != -1)
        {
            this.showDetails(this.getSelectedView().item);
        }
    }

    /**
     * Unloads one reference to each item's icon image and preview image in every tab, then calls
     * drawBackground on each carousel.
     */
    public final void clearItems()
    {
        for (int i = 0; i < this.rows.size(); i++)
        {
            for (int j = 0; j < this.getCarousel(i).getItemCount(); j++)
            {
                Guest g = this.getItem(i, j).getItem();
                Draw.unloadImages(g.iconId, 1);
                Draw.unloadImages(g.size, 1);
            }
            this.getCarousel(i).drawBackground();
        }
    }

    /**
     * Returns the focused index, otherwise the integer part of the scroll position clamped to the
     * item range. Example: no focus and a scroll of 0x28000 give 2, or the last index when fewer
     * items exist.
     */
    public final int getSelectedIndex()
    {
        return this.getCarousel(this.activeRow).getFocusedIndex() != -1 ? this.getCarousel(this.activeRow).getFocusedIndex() : GameUtils.clampInt(this.getCarousel(this.activeRow).getScrollPos() >> 16, 0, this.getCarousel(this.activeRow).getItemCount() - 1);
    }

    public final StoreItemView getSelectedView()
    {
        // Null only when getSelectedIndex returns -1; otherwise the tile at that index in the
        // active tab.
        return this.getSelectedIndex() != -1 ? this.getItem(this.activeRow, this.getSelectedIndex()) : null;
    }

    public final int getActiveRow()
    {
        return this.activeRow;
    }

    public final int getState()
    {
        return this.state;
    }
}
