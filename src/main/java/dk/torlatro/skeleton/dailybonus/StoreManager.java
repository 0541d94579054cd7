/*
 * Runs a store screen entirely through static state. open builds a panel with a title, an item
 * carousel, an arrow button and a ticker panel, and requests item data. update ticks the panel,
 * fills the carousel once items arrive, and turns a tile selection into either a direct grant or a
 * purchase. draw renders the panel and a status message with a spinner, and close tears everything
 * down. The int state steers update and draw: 0 is browsing, 1 is set as a purchase starts, 2
 * comes from showLoadError, 3 is held while completePurchase applies rewards, and 5 is held while
 * a recovered transaction is replayed.
 */
package dk.torlatro.skeleton.dailybonus;

import android.util.Log;

import com.ea.nimble.Log.Helper;
import com.ea.nimble.mtx.NimbleMTXTransaction;

import dk.torlatro.android.playhaven.PlayHavenManager;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.EAGameItem;
import dk.torlatro.skeleton.ipsp.EATicker;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.ipsp.PurchaseReceiptManager;
import dk.torlatro.skeleton.ipsp.SimpleParseItem;
import dk.torlatro.skeleton.ipsp.SimpleParser;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.server.SuperTicketsJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.ScrollPanel;
import dk.torlatro.skeleton.widget.TextWidget;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.util.StringTable;

import java.util.Vector;

public final class StoreManager {

	/**
	 * Receives ticker labels in update after requestTicker sets tickerPending; open creates it and
	 * close sets it to null.
	 */
	private static ScrollPanel tickerView;

	/**
	 * Width of each carousel tile, set in open from the width of animFrameCount "X" glyphs in font
	 * 6 plus a padding on each side; it also feeds the carousel centre offset.
	 */
	public static int menuWidth = 0;

	private static AnimatedWidget mainPanel = null;
	private static Carousel itemList = null;
	private static Button2 selectionPanel = null;
	private static TextWidget titleLabel = null;
	private static TextWidget footerLabel = null;
	/**
	 * Stays false until a state-0 update has filled the carousel. open, setState(4) and
	 * completePurchase reset it so the carousel is filled again, and draw shows the loading
	 * message while it is false.
	 */
	private static boolean itemsLoaded = false;

	private static int state = 0;
	/**
	 * True when the carousel content is wider than the carousel; update enables dragging from it,
	 * and draw adds the clipped edge images.
	 */
	private static boolean needsRelayout = false;
	private static boolean openedFromGame = false;
	private static boolean tickerPending = false;

	/**
	 * Spinner frame index in 0..animFrameCount-1, advanced by draw every 100 units of accumulated
	 * Main.clampedDelta.
	 */
	private static int animFrame = 0;
	private static int animTimer = 0;
	private static int animFrameCount = 8;

	/**
	 * Cleared in open and set when a non-free item completes; close uses it to pick which
	 * placement to preload.
	 */
	private static boolean madePurchase = false;

	/**
	 * DialogInfo entries filled by parseVisibleItems. count holds the numeric product-id suffix
	 * and label holds the image name, and their order sets the carousel order.
	 */
	public static Vector visibleItems = new Vector();

	public static boolean recoveringPurchase = false;

	/**
	 * Only state 4 has side effects. With no store items it shows an error dialog and leaves state
	 * at 4. Otherwise it requests visible items, clears itemsLoaded, requests store items and
	 * recurses into setState(0), so a successful reload never stays in state 4.
	 */
	public static void setState(int s) {
		state = s;
		Logger.debug("STORE STATE CHANGED TO " + state);
		Logger.flush();
		switch (state) {
			case 4:
				if (dk.torlatro.skeleton.quest.StoreManager.storeItems == null	|| dk.torlatro.skeleton.quest.StoreManager.storeItems.length == 0) {
					DialogManager.showGameplayError(
								StringTable.lookup(786436),
								StringTable.lookup(786472),
								null, 
								47, 
								48, 
								false
							);
					return;
				}
				NetworkMessageManager.getAuthState().getVisibleMtxItems();
				itemsLoaded = false;
				requestItems();
				setState(0);
				return;
			default:
				return;
		}
	}

	/**
	 * Parses pData into key/value pairs. Each recognised key grants its reward and ORs a bit into
	 * flags, so that one sound plays afterwards, with tickets taking precedence over objects or
	 * cash. For example, pairs cash=500 and tickets=10 add both rewards, give flags = 4|1 = 5, and
	 * play sound 124.
	 */
	public static void completePurchase(int sellID, String pData) {
		final int PURCHASE_TICKETS  = 1;
		final int PURCHASE_OBJECT   = 2;
		final int PURCHASE_CASH     = 4;
		
		PurchaseReceiptManager.checkAndRefreshReceiptModelsList(sellID);
		// State 3 lasts only while rewards are applied; it returns to 0 further down.
		setState(3);
		SimpleParseItem spi[] = SimpleParser.Parse(pData);
		int i;
		String logString = "";
		int flags = 0;
		Logger.debug("Item downloaded raw ***" + pData + "***");
		
		for (i = 0; i < spi.length; i++) {
			SimpleParseItem spi_element = spi[i];

			if( StringCompare.compareNullSafe(spi_element.key, "cash") == 0 ) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, which ends
				// the method before the later state resets.
				int sum = Integer.parseInt(spi_element.res);
				LevelManager.addCash(sum, false, false);
				logString += " cash:" + sum;
				flags |= PURCHASE_CASH;
			}
			else if (StringCompare.compareNullSafe(spi_element.key, "tickets") == 0
				|| StringCompare.compareNullSafe(spi_element.key, "supertickets") == 0) {
				int sum = Integer.parseInt(spi_element.res);
				LevelManager.addTickets(sum, false);
				logString += " tickets:" + sum;
				flags |= PURCHASE_TICKETS;
			}
			else if (StringCompare.compareNullSafe(spi_element.key, "object") == 0) {
				int id = Integer.parseInt(spi_element.res);
				// An object id is looked up with findById first, then with jobById, and whichever
				// match is found gets one voucher.
				Guest obj = PartManager.findById(id);

				if (obj != null) {
					obj.addVoucher(1);
					logString += " object:" + StringTable.lookup(obj.nameId);
				}
				else {
					obj = PartManager.jobById(id);
					if (obj != null) {
						obj.addVoucher(1);
						logString += " object:" + StringTable.lookup(obj.nameId);
					}
					Logger.error("ERROR in purchase data: Unknown object:" + id);
				}
				flags |= PURCHASE_OBJECT;
			}
			else if (StringCompare.compareNullSafe(spi_element.key, "collectall") == 0) {
				// Only logged and flagged as an object purchase; no reward is granted for this key
				// here.
				int num = Integer.parseInt(spi_element.res);
				logString += " collectAll:" + num;
				flags |= PURCHASE_OBJECT;
			}
			else if (StringCompare.compareNullSafe(spi_element.key, "mystery") == 0) {
				// Sets no flag, so a purchase made of only this key plays no sound.
				logString += " mysteryBox";
			}
			else {
				Logger.error("ERROR in purchase data: Item:" + i + " not dealt with:" + SimpleParser.Format(spi_element));
				logString += " unknownItemData:" + SimpleParser.Format(spi_element);
			}
		}

		if ((flags & PURCHASE_TICKETS) != 0)
		{
			SoundPlayer.play(124);
		}
		else if ((flags & PURCHASE_OBJECT) != 0
				|| (flags & PURCHASE_CASH) != 0)
		{
			SoundPlayer.play(125);
		}



		// The sell id is looked up again to report the price for tracking; an unknown id is
		// reported with price 0.
		EAGameItem item = dk.torlatro.skeleton.quest.StoreManager.getStoreItemBySellId(sellID);
		if (item != null)
			PlayHavenManager.trackPurchase(sellID, item.itemPrice);
		else
			PlayHavenManager.trackPurchase(sellID, 0.0F);
		
		//Back to normal
		setState(0);

		// Free items trigger an extra requestItems. Only paid items set madePurchase, and the
		// first paid purchase also sets userHasPurchasedItems and preloads the first_purchase
		// placement.
		if (item != null) {
			if( item.freeItem )
			{
				requestItems();
			}
			Logger.debug("Purchase complete for:" + logString);
			if( !item.freeItem ) {
				//Keep track of whether or not the user made a purchase
				madePurchase = true;
			}
			if( !PMiPSP.userHasPurchasedItems && !item.freeItem )
			{
				PMiPSP.userHasPurchasedItems = true;
				PlayHavenManager.preloadPlacement("first_purchase");
			}
		}
		else {
			Log.e("SuperTicketMenu", "Item downloaded. Could not retrieve EAGameItem by sellID!");
		}
		
		// Every completion requests visible items and store items again and clears itemsLoaded, so
		// the next update refills the carousel; a confirmation dialog is shown last.
		NetworkMessageManager.getAuthState().getVisibleMtxItems();
		itemsLoaded = false;
		requestItems();
		setState(0);
		DialogManager.createDefaultDialog(StringTable.lookup(786471), StringTable.lookup(786472), null, 0, -1, false, false);
	}

	/**
	 * Walks the children of "Resources". A productId keeps its last six characters, parsed as an
	 * integer, in a new DialogInfo inserted at index counter, e.g. an id ending "000123" gives
	 * count 123. A later imageName in the same child labels that entry and advances counter. An id
	 * shorter than six characters, or a non-numeric suffix, throws and is caught and logged, so no
	 * entry is added.
	 */
	public static void parseVisibleItems(String resources) {
		int counter = 0;
		String sellID = null;
		if(visibleItems != null && visibleItems.size() > 0)
			visibleItems.clear();
	
		//JSON Parse
		JsonParser jsonDealImages = new JsonParser(resources);
		//Access detailsresult
		jsonDealImages = JsonParser.find(jsonDealImages, "Resources");
		JsonParser detailsResult = jsonDealImages.children();				
		while (detailsResult.next()) {
		    //Retrieve info needed from each deal
		    JsonParser tmp = detailsResult.children();
		    sellID = null;
		    while (tmp.next()) {
		    	if (tmp.getKey().equals("productId")) {
	    			try {
	    				sellID = tmp.getValue();		
	    				sellID = sellID.substring(sellID.length()-6);
	    				visibleItems.add(counter, new DialogInfo());
	    				((DialogInfo) visibleItems.get(counter)).count = Integer.parseInt(sellID);
	    			}
	    			catch (Exception e) { Log.d("syncVisibleItems","Error in product id" + sellID); }
	 			} else if(tmp.getKey().equals("imageName") && counter < visibleItems.size()) {
	 				((DialogInfo) visibleItems.get(counter)).label = tmp.getValue();
	 				counter++;
	 			}    	  
		    }
		}
	}
	
	/**
	 * Must run before update or draw do anything, since both check mainPanel. The layout goes
	 * top-down: title at one PADDING, ticker below it, carousel below the ticker. The panel height
	 * is then taken from the carousel bottom, and the panel is centred vertically in the area
	 * below the dialog.
	 */
	public static void open(boolean fromGame, String origMenuItem) {
		PlayHavenManager.preloadPlacement("store_open");
		madePurchase = false;
		// For example, an "X" 10 wide with PADDING 4 gives 10*8 + 8 = 88.
		menuWidth = DebugFont.stringWidth("X", 6) * animFrameCount + (MenuRenderer.PADDING * 2);
		PMiPSP.EventVisitedStore(origMenuItem, "IAC Pack Store");
		dk.torlatro.skeleton.quest.StoreManager.clearTickers();
		openedFromGame = fromGame;
		itemsLoaded = false;
		state = 0;
		NetworkMessageManager.getAuthState().getVisibleMtxItems();
		requestItems();
		mainPanel = new AnimatedWidget(false, MenuRenderer.normalFrames, 255, 0, 0, 0, 0);
		titleLabel = new TextWidget(0, 0, 1, 1, 0, StringTable.lookup(1900562), 7);
		titleLabel.setOffset(1);
		mainPanel.addChild(titleLabel);
		itemList = new Carousel(16777215, 0, 0, 1, 1, 1, 0, 0);
		itemList.disableScaling(false);
		itemList.setDeceleration(20.0F);
		itemList.setSnapSpeed(0.4F);
		itemList.setCentered(1, false);
		mainPanel.addChild(itemList);
		Button2 arrowButton = new Button2(false, null, -1, -1, 293, -1, 0, 0);
		arrowButton.setSlot(1, 0, -1);
		mainPanel.addChild(arrowButton);
		tickerView = new ScrollPanel(0, 0, 0, Dimens.TICKER_HEIGHT);
		mainPanel.addChild(tickerView);
		int layoutWidth = MenuRenderer.contentRect.width;
		// Padding is subtracted on both sides twice, so four paddings in all.
		layoutWidth -= 2 * MenuRenderer.PADDING;
		layoutWidth -= 2 * MenuRenderer.PADDING;
		mainPanel.setWidth(layoutWidth);
		arrowButton.setLocalX(mainPanel.getWidth() - 2 * MenuRenderer.PADDING - (arrowButton.getWidth() / 2));
		arrowButton.setLocalY((2 * MenuRenderer.PADDING) + (arrowButton.getHeight() / 2));
		titleLabel.setWidth(mainPanel.getWidth() - (2 * MenuRenderer.PADDING));
		tickerView.setWidth(mainPanel.getWidth() - (2 * MenuRenderer.PADDING));
		itemList.setWidth(mainPanel.getWidth() - (4 * MenuRenderer.PADDING));
		// Halving the leftover width with a shift centres each child horizontally.
		mainPanel.setLocalX((Canvas2.width - mainPanel.getWidth()) >> 1);
		titleLabel.setLocalX((mainPanel.getWidth() - titleLabel.getWidth()) >> 1);
		tickerView.setLocalX((mainPanel.getWidth() - tickerView.getWidth()) >> 1);
		itemList.setLocalX((mainPanel.getWidth() - itemList.getWidth()) >> 1);
		titleLabel.setHeight(DebugFont.lineHeights[7]);
		tickerView.setHeight(Dimens.TICKER_HEIGHT);
		titleLabel.setLocalY(MenuRenderer.PADDING);
		tickerView.setLocalY(titleLabel.getBottom() + MenuRenderer.PADDING);
		// Free area between the dialog and the bottom of the screen
		int areaTop = ScreenManager.getDialogHeight() - MenuRenderer.PADDING;
		int areaHeight = Canvas2.height - areaTop;
		int maxListHeight = areaHeight - tickerView.getBottom() - (MenuRenderer.PADDING * 8);
		// The carousel gets a tile's height for menuWidth plus two paddings, capped at the space
		// left below the ticker minus eight paddings.
		int min = Math.min(StoreMenuItem.getHeightForWidth(menuWidth) + (2 * MenuRenderer.PADDING), maxListHeight);
		itemList.setHeight(min);
		itemList.setLocalY(tickerView.getBottom() + MenuRenderer.PADDING);
		mainPanel.setHeight(itemList.getBottom() + MenuRenderer.PADDING);
		mainPanel.setAbsolutePosition(mainPanel.getOriginX(), areaTop + ((areaHeight - mainPanel.getHeight()) / 2));
		itemList.setItemGap(Dimens.ITEM_SPACING >> 2);
		itemList.setCenterOffset((Dimens.ITEM_SPACING >> 2) + MenuRenderer.PADDING + (StoreManager.menuWidth >> 1));
		tickerView.setScrollOffset(tickerView.getWidth());
		// Only when opened from the game is the view switched; close switches it back using
		// openedFromGame.
		if (fromGame)
			ScreenManager.switchView(1, -1);
		mainPanel.fadeIn();
		ScreenManager.hideDialog();
	}

	public static boolean isOpen() {
		return mainPanel != null;
	}

	/**
	 * Linear scan returning the first entry whose count equals sellId, or null when none matches.
	 */
	public static DialogInfo findVisibleItem(int sellId) {
		DialogInfo item = null;
		for(int i = 0; i < visibleItems.size(); ++i)
			if(visibleItems.get(i) != null && ((DialogInfo) visibleItems.get(i)).count == sellId) {
				item = (DialogInfo) visibleItems.get(i);
				break;
			}
		return item;
	}
	
	/**
	 * Needs open to have run, since mainPanel is disposed without a check. Clearing mainPanel
	 * makes isOpen false, after which update returns 0xFFFFFE and draw returns at once.
	 */
	public static void close() {
		if( !madePurchase )
		{
			PlayHavenManager.preloadPlacement("store_closed_nopurchase");
		}
		else
		{
			PlayHavenManager.preloadPlacement("store_closed_madepurchase");
		}
		itemList = null;
		selectionPanel = null;
		mainPanel.dispose();
		mainPanel = null;
		mainPanel = null;
		selectionPanel = null;
		titleLabel = null;
		footerLabel = null;
		tickerView = null;
		if (openedFromGame) {
			ScreenManager.switchView(0, -1);
		}
		ScreenManager.showDialog();
		Draw.reset();
	}

	public static void requestItems() {
		if (itemList != null)
			itemList.drawBackground();
		Helper.LOGDS("SuperTicketMenu", "requestStoreItems() -> EAGame.requestStoreItems()");
		dk.torlatro.skeleton.quest.StoreManager.requestStoreItems2();
	}

	/**
	 * Called after the carousel is filled. It matches the recovered transaction's SKU, parsed as
	 * an integer, against the sellIDs in storeItems and stores the transaction id on the match. It
	 * then replays the purchase in state 5. Without a match the state returns to 0, and with no
	 * recovered transaction nothing changes.
	 */
	public static void restoreRecoveredTransaction() {
		final NimbleMTXTransaction transaction = PMiPSP.getRecoveredTransaction();
		if( transaction != null)
		{
			//Check to see which item we need to match
			EAGameItem purchaseItem = null;
			int ItemID = Integer.parseInt(transaction.getItemSku());
			
			if( ItemID != -1 )
			{
				for( int i = 0; i < dk.torlatro.skeleton.quest.StoreManager.storeItems.length; ++i )
				{
					if( dk.torlatro.skeleton.quest.StoreManager.storeItems[i] != null)
					{
						if( ItemID == dk.torlatro.skeleton.quest.StoreManager.storeItems[i].sellID )
						{
							//Found a matching entry in the store items!
							purchaseItem = dk.torlatro.skeleton.quest.StoreManager.storeItems[i];
							dk.torlatro.skeleton.quest.StoreManager.storeItems[i].recoveredTransactionId = transaction.getTransactionId();
							break;
						}
					}
				}
			}
			
			if( purchaseItem != null )
			{
				//We have a matching EAGameItem. Try processing the purchase.
				Helper.LOGDS("SuperTicketMenu","We have a matching EAGameItem: " + purchaseItem.sellID);
				recoveringPurchase = true;
				setState(5);
				PMiPSP.cacheItemPurchasePrice(purchaseItem.itemPrice, purchaseItem.localCurrency);
				PMiPSP.PurchaseItem(purchaseItem);
			}
			else
			{
				recoveringPurchase = false;
				setState(0);
			}
		}
	}

	/**
	 * Returns the panel's tick result, or 0xFFFFFE when the store is closed. A result of 0 pops
	 * the game state and pauses the game. In state 0 a result from 1 to 999 is read as a 1-based
	 * carousel index.
	 */
	public static int update() {
		if( tickerPending ) {
			// Ticker labels are rebuilt here rather than in requestTicker. Only the last label
			// gets true as its final argument, and the source list is cleared after copying.
			ObjectList tickers = dk.torlatro.skeleton.quest.StoreManager.getTickerList(true);
			tickerView.removeAll();
			if (tickers != null) {
				for (int i = 0; i < tickers.size(); ++i) {
					EATicker ticker = (EATicker)(tickers.get(i));
					tickerView.addLabel(ticker.getMessage(), 12, ticker.url, i == tickers.size() - 1);
				}
				tickers.clear();
			}
			tickerPending = false;
		}
		int item;
		if (mainPanel == null)
			return 0xFFFFFE;
		item = mainPanel.tick();
		if (item == 0) {
			StateInGame.popState();
			GameConfig.paused = true;
		}	
		switch (state) {
			default:
				return item;
			case 0:
				if (!isOpen())
					return 0xFFFFFE;
				// Filling waits for an empty network queue and non-null storeItems, and happens
				// once per itemsLoaded reset.
				if (NetworkMessageManager.getQueueSize() == 0 && itemsLoaded == false && dk.torlatro.skeleton.quest.StoreManager.storeItems != null) {
					if (itemList != null) {
						itemList.drawBackground();
						// Each visible entry is matched by sellID against storeItems, and entries
						// without a match are skipped. The carousel can therefore hold fewer tiles
						// than visibleItems, and tile ids and colours follow the carousel's item
						// count rather than i.
						for(int i = 0; i < visibleItems.size(); ++i) {
							// Gets the store item matching each visible item, in the order of the visible items.
							int sellId;
							EAGameItem tmp = null;
           
							if(visibleItems.get(i) != null)
							{
								sellId = ((DialogInfo) visibleItems.get(i)).count;
								for(int j = 0; j < dk.torlatro.skeleton.quest.StoreManager.storeItems.length; ++j)
								{
									if (dk.torlatro.skeleton.quest.StoreManager.storeItems[j] != null)
									{
										if (dk.torlatro.skeleton.quest.StoreManager.storeItems[j] != null
												&& dk.torlatro.skeleton.quest.StoreManager.storeItems[j].sellID == sellId)
										{
											tmp = dk.torlatro.skeleton.quest.StoreManager.storeItems[j];
											break;
										}
									}
								}
                    
								if (tmp != null)
								{
									StoreMenuItem itemTile = new StoreMenuItem(tmp, 1439 + itemList.getItemCount(), 1 + itemList.getItemCount(), menuWidth, itemList.getHeight());
									itemTile.setColor(1, 1 + itemList.getItemCount());
									itemTile.setZOrder(128 - i);
									itemList.addItem(itemTile, i == visibleItems.size() - 1);
								}
							}
						}
						itemList.drawForeground();
						if (itemList.getItemCount() > 0)
							itemList.scrollToItem(0, true, true);
						// Recovered transactions are retried only here, once storeItems and the
						// tiles exist.
						StoreManager.restoreRecoveredTransaction();
					}
					itemsLoaded = true;
				}
				// The carousel must be dragable if the items don't all fit on screen.
				needsRelayout = itemList.getContentWidth() > itemList.getWidth();
				itemList.setDragEnabled(needsRelayout);
				itemList.setEnabled(needsRelayout);
				if ((item > 0) && (item < 1000)) {
					StoreMenuItem guestItem;
					guestItem = (StoreMenuItem)itemList.getTile(item - 1);

					// With account state 2 nothing is sent to PMiPSP. SellID 0 grants 25 tickets,
					// 1 grants 100, and 2 grants 250000 cash, each also sent to the server, and
					// then the state is popped. Any other sellID only pops the state.
					if (dk.torlatro.skeleton.quest.StoreManager.getAccountState() == 2) {
						if(guestItem.item.sellID == 0 || guestItem.item.sellID == 1)
						{
							SoundPlayer.play(124);
							int count;
							if( guestItem.item.sellID == 0 )
								count = 25;
							else
								count = 100;
							LevelManager.addTickets(count, false);
							ThemeParkSoap themePark = NetworkMessageManager.getAuthState();
							String sessionID = NetworkMessageManager.getSessionId();
							AsyncTask2 taskCallback = new AsyncTask2();
							SuperTicketsJob stj = new SuperTicketsJob(themePark, sessionID, count);
							taskCallback.setJob(stj);
							NetworkMessageManager.enqueue("ModifySuperTickets", taskCallback, stj);
						}
						else if(guestItem.item.sellID == 2)
						{
							SoundPlayer.play(125);
							LevelManager.addCash(250000L, false, false);
							NetworkMessageManager.getAuthState().modifyCash(NetworkMessageManager.getSessionId(), 250000);
						}
						StateInGame.popState();
					}
					else
					{
						// The price is cached and state 1 is set before the purchase starts, so
						// draw shows the waiting message during it.
						PMiPSP.cacheItemPurchasePrice(guestItem.item.itemPrice, guestItem.item.localCurrency);
						setState(1);
						PMiPSP.PurchaseItem(guestItem.item);
					}
				}
			break;

			case 1:
			// In these states selections are ignored and the tick result is passed through.
			case 2:
			case 3:
			case 4:
			case 5:
				return item;
		}
		return item;
	}

	public static void showLoadError() {
		setState(2);
	}

	/**
	 * Renders the panel first. When needsRelayout is set, images 254 and 253 are drawn inside a
	 * clip at the carousel's edges. They are stretched vertically by the panel's span divided by
	 * SCROLLBAR_SEGMENT, with both operands scaled by 65536 to match the 65536 horizontal scale.
	 */
	public static void draw() {
		if (!isOpen())
			return;
		mainPanel.render();
		if (StoreManager.needsRelayout) {
			MenuRenderer.drawClipped(itemList.getOriginX(), itemList.getOriginY(), itemList.getWidth(), itemList.getHeight());
			int sliderY = mainPanel.getOriginY();
			int sliderSize = FixedPoint.fixedDiv((mainPanel.getBottom() - sliderY) * 65536, Dimens.SCROLLBAR_SEGMENT * 65536);
			int sliderX = itemList.getRight() - Dimens.SCROLLBAR_INSET;
			Draw.drawImageScaled(254, sliderX, sliderY, 65536, sliderSize);
			Draw.drawImageScaled(253, itemList.getOriginX(), sliderY, 65536, sliderSize);
			MenuRenderer.releaseClip();
		}
		String msg = null;
		boolean isAnimating = false;
		// Chooses the status message. State 0 shows the loading text while items are not loaded,
		// or an empty-store text when no visible entry has count >= 0. States 1, 2 and 5 show
		// their own text. Loading and states 1, 2 and 5 animate the spinner, and states 3 and 4
		// show nothing.
		switch (state) {
			case 0:
				if (!itemsLoaded) {
					msg = StringTable.lookup(1638402);
					isAnimating = true;
					break;
				}
			
				boolean hasItems = false;
				for(int i = 0; i < visibleItems.size(); ++i) {
					if(visibleItems.get(i) != null && ((DialogInfo) visibleItems.get(i)).count >= 0) {
					  hasItems = true;
					  break;
					}
				}
				if (!hasItems)
					msg = StringTable.lookup(1638403);
				break;
				
			case 1:
				msg = StringTable.lookup(1638405);
				isAnimating = true;
				break;
				
			case 2:
				msg = StringTable.lookup(1638404);
				isAnimating = true;
				break;
				
			default:
				break;
			case 5: // restoring recovered purchase
				msg = StringTable.lookup(2293762);
				isAnimating = true;
		}
		
			if(msg != null) {
				if(isAnimating) {
					// Subtracting 100 keeps any time past 100 for the next frame; with 8 frames,
					// frame 7 wraps to 0.
					animTimer += Main.clampedDelta;
					if (animTimer > 100) {
						animFrame += 1;
						if (animFrame >= animFrameCount)
							animFrame = 0;
						animTimer -= 100;
					}
					int max = DebugFont.stringWidth(msg, 11);
					// The box width is the message width in font 11 plus two paddings. The spinner
					// image 1376+animFrame sits at screen centre, and the text sits spinnerOffset
					// below it.
					int msgX = (Canvas2.width >> 1) - (max >> 1) - MenuRenderer.PADDING;
					int msgY = (Canvas2.height >> 1) - Dimens.spinnerOffset;
					int msgW = max + (2 * MenuRenderer.PADDING);
					int msgH = (2 * Dimens.spinnerOffset + DebugFont.lineHeights[11]) + (2 * MenuRenderer.PADDING);
					MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 255, msgX, msgY, msgW, msgH);
					Draw.drawImage(1376 + animFrame, Canvas2.width >> 1, Canvas2.height >> 1);
					int centerY = Canvas2.height >> 1;
					int dy = Dimens.spinnerOffset;
					Canvas2.drawText(0, centerY + dy, Canvas2.width, DebugFont.lineHeights[11], msg, 12, 0, 255, true);
				}
				else
				{
					// A static message is drawn centred in font 7 with no box or spinner.
					int textW = DebugFont.stringWidth(msg, 7);
					int textH = DebugFont.lineHeights[7];
					int textX = (Canvas2.width >> 1) - (textW >> 1);
					int textY = (Canvas2.height >> 1) - (textH >> 1);
					MenuRenderer.drawWrappedText(msg, 7, textX, textY, textW, textH, 0, 1, true);
				}
			}
		return;
	}

	/**
	 * Only sets the flag; the next update reads the ticker list and rebuilds tickerView's labels.
	 */
	public static void requestTicker() {
		// Wait until the next update call to do the real request.
		tickerPending = true;
	}
}
