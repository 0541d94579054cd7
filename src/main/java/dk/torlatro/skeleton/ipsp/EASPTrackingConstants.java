/*
 * Gathers integer codes for event tracking into one class of compile-time constants, with no state
 * or methods. By their names, event codes fall into bands by first digit: 1xxxx app start and
 * session, 2xxxx app end and embedded sessions, 3xxxx banners, more-games, upsell, multitasking
 * and gameplay progression, 4xxxx store, credit, offerwall and MTX, 5xxxx device, menu and
 * connectivity use, 6xxxx screens and funnels, 7xxxx game values and resources, 8xxxx EBISU.
 * Key-type codes use a separate small range from 0 to 26. Java copies such constants into the code
 * that reads them, so a changed value takes effect only where callers are recompiled.
 */
package dk.torlatro.skeleton.ipsp;

/**
 * Codes are grouped by topic rather than by numeric order, and nothing here checks for clashes, so
 * search the whole class for a value before adding one. Among others, 30003, 30016 and 70001 to
 * 70004 have no name here.
 */
public class EASPTrackingConstants
{
	//EBISU events
	public static final int EVT_EBISU_NEWSFEED_VISIT						= 80046;
	/**
	 * This EBISU block runs without gaps from 80046 to 80058. It continues with the two profile
	 * codes, 80059 and 80060, declared after the BT trio.
	 */
	public static final int EVT_EBISU_NEWSFEED_TILE_BUTTON_CLICK 			= 80047;
	public static final int EVT_EBISU_NEWSFEED_BANNER_CLICK 				= 80048;
	public static final int EVT_EBISU_NEWSFEED_UPDATES 						= 80049;
	public static final int EVT_EBISU_PROFILE_VISIT 						= 80050;
	public static final int EVT_EBISU_LOGO_YES_CLICK 						= 80051;
	public static final int EVT_EBISU_LOGO_NO_CLICK 						= 80052;
	public static final int EVT_EBISU_RECOVER_PASSWORD_FUNNEL 				= 80053;
	public static final int EVT_EBISU_USER_SIGNOUT 							= 80054;
	public static final int EVT_EBISU_LOAD_FAIL 							= 80055;
	public static final int EVT_EBISU_FRIEND_PROFILE_BANNER_CLICK 			= 80056;
	public static final int EVT_EBISU_FRIEND_PROFILE_GAME_ICON_CLICK 		= 80057;
	public static final int EVT_EBISU_FRIEND_INVITE_REJECTED = 80058;

	/**
	 * BT menu access, session begin and session complete take 50005 to 50007. The WIFI trio below
	 * mirrors them at 50008 to 50010.
	 */
	public static final int EVT_ACCESS_BT_MENU 								= 50005;
	public static final int EVT_BEGIN_BT_SESSION							= 50006;
	public static final int EVT_COMPLETE_BT_SESSION 						= 50007;

	public static final int EVT_EBISU_PROFILE_BANNER_CLICK 					= 80059;
	public static final int EVT_EBISU_PROFILE_GAME_ICON_CLICK 				= 80060;

	/**
	 * The start variants use 10000 to 10003 and the URL variants use 10009 and 10010. FROMPUSH is
	 * declared before NORMALLY, though its value is one higher.
	 */
	public static final int EVT_APPSTART_FROMPUSH							=	10001;
	public static final int EVT_APPSTART_NORMALLY							=	10000;
	public static final int EVT_APPSTART_AFTERINSTALL						=	10002;
	public static final int EVT_APPSTART_AFTERUPGRADE						=	10003;
	public static final int EVT_APPSTART_FROM_URL 							=   10009;
	public static final int EVT_APP_ENTER_FOREGROUND_FROM_URL 				=   10010;
	
	public static final int EVT_APP_SESSION_START							=	10004;
	public static final int EVT_APP_SESSION_TIME							=	10005;
	public static final int EVT_MEDIAPICKER_OPEN							=	50004;

	/**
	 * 20000 to 20003 cover a run ending normally or abnormally, an interruption and session end.
	 * 20004 marks a return to the foreground, and the embedding codes continue at 20005.
	 */
	public static final int EVT_APPEND_NORMALLY         = 20000;
	public static final int EVT_APPEND_ABNORMALLY       = 20001;
	public static final int EVT_APP_INTERRUPTED         = 20002;
	public static final int EVT_APP_SESSION_END         = 20003;
	public static final int EVT_APP_ENTER_FOREGROUND_FROM_EBISU = 20004;

	/**
	 * This 30000 band is shared with the upsell, multitasking, gameplay progression, ticker and
	 * video codes declared further down, so a new 30xxx value must be checked against all of them.
	 */
	public static final int EVT_FEATURED_BANNER_CLICK       = 30015;
	public static final int EVT_INSTORE_BANNER_CLICK        = 30013;
	public static final int EVT_LITE_ED_GAME_DEMO_END       = 30010;
	public static final int EVT_LITE_ED_GAME_DEMO_START     = 30009;
	public static final int EVT_MAINMENU_BANNER_CLICK       = 30011;
	public static final int EVT_MAINMENU_TICKER_CLICK       = 30012;
	public static final int EVT_MOREGAMES_CATEGORYSELECT    = 30005;
	public static final int EVT_MOREGAMES_CLICKTHROUGH      = 30002;
	public static final int EVT_MOREGAMES_CLICKTHROUGH_FEATURED = 30017;
	public static final int EVT_MOREGAMES_CLICKTHROUGH_SIDEBANNER = 30018;
	public static final int EVT_MOREGAMES_ENTER             = 30001;
	public static final int EVT_MOREGAMES_GAMESELECT        = 30004;
	public static final int EVT_MOREGAMES_OVERLAY_APPEARS   = 30006;
	public static final int EVT_MOREGAMES_OVERLAY_BUYCLICK  = 30007;
	public static final int EVT_OPT_FULL_PURCHASE           = 30000;
	public static final int EVT_USER_TRACKING_OPTOUT        = 30024;

	/**
	 * The four upsell-message codes, 30019 to 30022, give one code per outcome named: displayed,
	 * no thanks, OK and later.
	 */
	public static final int EVT_ENTER_FULL_GAME_OVERVIEW_SCREEN = 30008;
	public static final int EVT_IPAD_UPSELL_MESSAGE_DISPLAYED = 30019;
	public static final int EVT_IPAD_UPSELL_MESSAGE_NOTHANKS_CLICKED = 30020;
	public static final int EVT_IPAD_UPSELL_MESSAGE_OK_CLICKED = 30021;
	public static final int EVT_IPAD_UPSELL_MESSAGE_LATER_CLICKED = 30022;

	public static final int EVT_MULTITASKING_USER_APP_MINIMIZED = 30043;
	public static final int EVT_MULTITASKING_USER_APP_RESUMED = 30044;
	public static final int EVT_MULTITASKING_USER_START_TUTORIAL = 30045;

	/**
	 * The larger value is declared first: the embed session start is 20005 and the upgrade is
	 * 20006.
	 */
	public static final int EVT_EMBED_OTD_UPGRADE             = 20006; //embedding game tracking
	public static final int EVT_APP_SESSION_START_EMBED       = 20005; //embedding game tracking

	/**
	 * Key types form their own numbering, starting at NONE = 0, separate from the five-digit event
	 * codes.
	 */
	public static final int EVT_KEYTYPE_NONE                    = 0;
	public static final int EVT_KEYTYPE_GAME_SELLID            = 1; //app related fields
	public static final int EVT_KEYTYPE_MTX_SELLID             = 2;    //MTX related fields
	public static final int EVT_KEYTYPE_MTX_CATEGORY           = 3;    //MTX related fields
	public static final int EVT_KEYTYPE_SCREEN_NAME            = 4;    //screen, level name...
	public static final int EVT_KEYTYPE_EVENT_COUNT            = 5;    //count of event occurence / state
	/**
	 * DURATION jumps from 5 to 7 and FEATURED from 8 to 10, so 6 and 9 have no name, and any table
	 * indexed by key type would hold empty slots there.
	 */
	public static final int EVT_KEYTYPE_DURATION               = 7;   //length of time between two states
	public static final int EVT_KEYTYPE_FREQUENCY              = 8;   //number of occurrences of the event type
	public static final int EVT_KEYTYPE_FEATURED               = 10;
	public static final int EVT_KEYTYPE_DMG_SECTION            = 11;   //DMG MTX Section
	public static final int EVT_KEYTYPE_GAME_PRODUCTID         = 12;    //Product id
	public static final int EVT_KEYTYPE_DMG_CATEGORY           = 13;     //DMG category
	public static final int EVT_KEYTYPE_SCORE                  = 14; //player score
	public static final int EVT_KEYTYPE_ENUMERATION            = 15;   //various enumeration options
	public static final int EVT_KEYTYPE_TICKERID               = 16; //id displayed in the ticker
	public static final int EVT_KEYTYPE_BANNERID               = 17;   //id displayed on the banner
	public static final int EVT_KEYTYPE_MESSAGEID              = 18;    //id displayed in the message
	public static final int EVT_KEYTYPE_BANNER_POSITION        = 19; //position of the banner
	public static final int EVT_KEYTYPE_LANGUAGE               = 20; //language
	public static final int EVT_KEYTYPE_USER_LEVEL_DATA        = 21;
	public static final int EVT_KEYTYPE_FIELD_ID               = 22;
	public static final int EVT_KEYTYPE_LOGO_MESSAGE_ID        = 23; //message information
	public static final int EVT_KEYTYPE_FIELD_TYPE             = 24; //type of the field being referred to
	public static final int EVT_KEYTYPE_FACEBOOK_ID            = 25;   // the facebook id of the player

	/**
	 * LAST_EVENT is one above the highest named key type, FACEBOOK_ID at 25. If it marks the end
	 * of the range, a new key type at 26 would collide with it.
	 */
	public static final int EVT_KEYTYPE_LAST_EVENT             = 26;


	/**
	 * Screen access and leave take 60001 and 60002, which opens the 60000 band that the user
	 * funnels continue. The ad click beside them is 40027, inside the store band.
	 */
	public static final int EVT_ACCESS_INGAME_SCREEN            = 60001;
	public static final int EVT_LEAVE_INGAME_SCREEN             = 60002;
	public static final int EVT_INGAME_AD_CLICK                 = 40027;

	/**
	 * Menu progression runs 50013 to 50016, with the main menu before the game menu and each menu
	 * before its submenu, just above language selection at 50012.
	 */
	public static final int EVT_MENU_PROGRESSION_MAINMENU_SELECTED  = 50013;
	public static final int EVT_MENU_PROGRESSION_MAINMENU_SUBMENU_SELECTED  = 50014;
	public static final int EVT_MENU_PROGRESSION_GAMEMENU_SELECTED  = 50015;
	public static final int EVT_MENU_PROGRESSION_GAMEMENU_SUBMENU_SELECTED  = 50016;

	public static final int EVT_LANGUAGE_SELECTED  = 50012;
	public static final int EVT_EVENTS_PURGED  = 70000;

	/**
	 * Resource codes pair a MAX and a DEPLETED code for each resource: 70012 and 70013 for the
	 * first, 70014 and 70015 for the second.
	 */
	public static final int EVT_RESOURCE_1_MAX  = 70012;
	public static final int EVT_RESOURCE_1_DEPLETED  = 70013;
	public static final int EVT_RESOURCE_2_MAX  = 70014;
	public static final int EVT_RESOURCE_2_DEPLETED  = 70015;

	//Seg level credit gain related events
	public static final int EVT_IGE_FREE_CREDITS_EARNED         = 40011;    //IGE
	/**
	 * Credits earned and gifts received take 40011 to 40013. The game-start cash detail takes
	 * 40022, after the purchase codes.
	 */
	public static final int EVT_IGE_PAID_CREDITS_EARNED         = 40012;    //IGE
	public static final int EVT_IGE_GIFT_RECEIVED               = 40013;    //IGE
	public static final int EVT_IGE_GAME_START_CASH_DETAIL = 40022;

	/**
	 * Purchase revenue and level come in paid and free pairs: paid uses 40018 and 40019, free uses
	 * 40020 and 40021.
	 */
	public static final int EVT_IGE_PAID_CREDITS_PURCHASE_REVENUE       = 40018;
	public static final int EVT_IGE_PAID_CREDITS_PURCHASE_LEVEL         = 40019;

	public static final int EVT_IGE_FREE_CREDITS_PURCHASE_REVENUE       = 40020;
	public static final int EVT_IGE_FREE_CREDITS_PURCHASE_LEVEL         = 40021;

	public static final int EVT_IGE_GAME_START_FREE_CREDIT                  = 40031;
	public static final int EVT_IGE_GAME_START_PAID_CREDIT                  = 40032;

	//IGE store events
	public static final int EVT_IGE_GIFT_SENT                           = 40014;    //IGE
	/**
	 * Gift sent, store visit and the two item-click codes use 40014 to 40017, declared out of
	 * numeric order.
	 */
	public static final int EVT_IGE_STORE_VISIT                         = 40017;    //IGE
	public static final int EVT_IGE_FREE_CREDITS_ITEMS_CLICK            = 40015;    //IGE
	public static final int EVT_IGE_PAID_CREDITS_ITEMS_CLICK            = 40016;    //IGE

	//Offerwall Events
	public static final int EVT_OFFERWALL_ITEM_REDEEMED_STORE_EAL           =40023;
	/**
	 * Offerwall codes take 40023 to 40026. The two credit-count codes after them, 40028 and 40029,
	 * skip 40027, which is the in-game ad click.
	 */
	public static final int EVT_OFFERWALL_ITEM_REDEEMED_USER_LEVEL_EAL      =40024;
	public static final int EVT_OFFERWALL_ITEM_CLICK_EAL                    =40025;
	public static final int EVT_OFFERWALL_STORE_VISIT_EAL                   =40026;
	public static final int EVT_INGAME_LEVEL_FREE_CREDITS_COUNT         = 40028;
	public static final int EVT_INGAME_LEVEL_PAID_CREDITS_COUNT         = 40029;
	// Gaming Values
	public static final int EVT_GP_LEVEL_PROMOTION_DAYS_TOTAL_EAL   =  70005;
	public static final int EVT_GP_LEVEL_PROMOTION_GAMEPLAY_TIME_TOTAL_EAL  = 70006;
	/**
	 * 70007 is also RESET_GAME in the custom events class, so this value alone cannot tell the two
	 * apart.
	 */
	public static final int EVT_GP_ACHIEVEMENTS_CHECKPOINTS_EAL     = 70007;
	public static final int EVT_GP_XPGAIN_EVENT_EAL                 = 70008;
	public static final int EVT_GP_EVENT_USER_EAL                   = 70009;
	public static final int EVT_GP_APP_START_USER_LEVEL_EAL         = 70010;
	public static final int EVT_USER_RESOURCE_LEVEL         = 70011;

	// Gameplay progression
	public static final int EVT_GAMEPLAY_PROGRESSION_TUTORIAL_SKIP = 30033;
	/**
	 * Tutorial, cutscene, control scheme and character codes take 30033 to 30037, between the
	 * single-player and multiplayer sets.
	 */
	public static final int EVT_GAMEPLAY_PROGRESSION_TUTORIAL_COMPLETE = 30034;
	public static final int EVT_GAMEPLAY_PROGRESSION_CUTSCENE_SKIP = 30035;
	public static final int EVT_GAMEPLAY_PROGRESSION_CONTROLSCHEME_USED = 30036;
	public static final int EVT_GAMEPLAY_PROGRESSION_CHARACTER = 30037;

	// Gameplay progression for sp game tracking
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_START = 30025;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_RESTART = 30026;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_SAVE = 30027;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_CONTINUE = 30028;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_QUIT = 30029;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_COMPLETE = 30030;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_TIME_SPENT = 30031;
	public static final int EVT_GAMEPLAY_PROGRESSION_SPGAME_SCORE = 30032;

	// Gameplay progression for mp game tracking
	public static final int EVT_GAMEPLAY_PROGRESSION_MPGAME_START = 30038;
	/**
	 * Multiplayer progression has five codes, 30038 to 30042. It adds a disconnect code and has no
	 * restart, save, continue or score counterpart.
	 */
	public static final int EVT_GAMEPLAY_PROGRESSION_MPGAME_QUIT = 30039;
	public static final int EVT_GAMEPLAY_PROGRESSION_MPGAME_DISCONNECT = 30040;
	public static final int EVT_GAMEPLAY_PROGRESSION_MPGAME_COMPLETE = 30041;
	public static final int EVT_GAMEPLAY_PROGRESSION_MPGAME_TIME_SPENT = 30042;

	/**
	 * The store ticker click, 30014, sits between the in-store banner click at 30013 and the
	 * featured banner click at 30015.
	 */
	public static final int EVT_INSTORE_TICKER_CLICK       = 30014;

	public static final int EVT_UPSELL_VIDEO_CLICKED   = 30023;

	// MTX
	public static final int EVT_MTXVIEW_ENTER           = 40000;
	/**
	 * MTX view codes use each of 40000 to 40010 once. The similar purchase names ITEMPURCHASE,
	 * ITEM_PURCHASED and USER_LEVEL_MTX_ITEM_PURCHASED map to 40003, 40006 and 40030.
	 */
	public static final int EVT_MTXVIEW_GAMECATEGORY    = 40001;
	public static final int EVT_MTXVIEW_ITEMSELECT      = 40002;
	public static final int EVT_MTXVIEW_ITEMPURCHASE    = 40003;
	public static final int EVT_USER_LEVEL_MTX_ITEM_PURCHASED   = 40030;
	public static final int EVT_IAC_MTX_ITEM_USED       = 40007;
	public static final int EVT_MTXVIEW_ENTER_FROMCTX   = 40004;
	public static final int EVT_MTXVIEW_FREEITEM_DOWNLOADED   = 40005;
	public static final int EVT_MTXVIEW_ITEM_PURCHASED = 40006;
	public static final int EVT_MTXVIEW_ITEM_PURCHASED_REFERRERDATA = 40008;
	public static final int EVT_MTXVIEW_ITEMPURCHASE_SLOTDATA = 40009;
	public static final int EVT_MTXVIEW_ITEDISPLAYED        = 40010;

	/**
	 * In-game email uses 50001 to 50003, WIFI menu and session use 50008 to 50010 and push
	 * challenge uses 50011. Orientation change is 50017 and the both-active error is 50018.
	 */
	public static final int EVT_INGAME_EMAIL_OPEN           =50001;
	public static final int EVT_INGAME_EMAIL_SEND           =50002;
	public static final int EVT_INGAME_EMAIL_RECEIEVE       =50003;
	public static final int EVT_DEVICE_ORIENTATION_CHANGED  =50017;
	public static final int EVT_ACCESS_WIFI_MENU             =50008;
	public static final int EVT_BEGIN_WIFI_SESSION          =50009;
	public static final int EVT_COMPLETE_WIFI_SESSION             =50010;
	public static final int EVT_USR_ISSUE_PUSH_NOTIFICATION_CHALLENGE    =50011;

	public static final int EVT_ERROR_BLUETOOTH_WIFI_BOTH_ACTIVE    =50018;

	/**
	 * This earlier EBISU block runs from 80032 to 80045, covering prompts, registration, sign-in,
	 * friend count and friends. It ends one below the first value of the block at the top of the
	 * class.
	 */
	public static final int EVT_EBISU_EMAIL_PROMPT                      =80032;
	public static final int EVT_EBISU_PROMPT_INPUT                      =80033;
	public static final int EVT_EBISU_REGISTRATION_FUNNEL               =80034;
	public static final int EVT_EBISU_OPTIONAL_REGISTRATION_FIELDS      =80035;
	public static final int EVT_EBISU_REGISTRATION_ERROR                =80036;
	public static final int EVT_EBISU_SIGNIN_FUNNEL                     =80037;
	public static final int EVT_EBISU_SIGNIN_ERROR                      =80038;
	public static final int EVT_EBISU_USER_SIGNIN                       =80039;
	public static final int EVT_EBISU_USER_FRIENDS_COUNT                =80040;

	public static final int EVT_EBISU_ENTER_EBISUUI                     =80041;
	public static final int EVT_EBISU_FRIENDS_VISIT                     =80042;
	public static final int EVT_EBISU_FRIEND_SEARCH                     =80043;
	public static final int EVT_EBISU_FRIEND_INVITE_SENT                =80044;
	public static final int EVT_EBISU_FRIEND_INVITE_ACCPTED             =80045;

	//User Funnels
	public static final int EVT_USER_GAMEPLAY_FUNNEL_EAL                =60003;
	/**
	 * User funnels run 60003 to 60007, straight after the in-game screen codes.
	 */
	public static final int EVT_USER_TUTORIAL_FUNNEL_EAL                =60004;
	public static final int EVT_USER_TRANSACTION_FUNNEL                 =60005;
	public static final int EVT_USER_MESSAGING_FUNNEL                   =60006;
	public static final int EVT_USER_SIGNUP_FUNNEL                      =60007;


}
