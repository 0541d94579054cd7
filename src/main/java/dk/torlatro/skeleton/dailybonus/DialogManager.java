/*
 * Runs one global queue of dialogs: the factory methods build a specific dialog and hand it to
 * enqueueDialog, which places it in pendingDialogs without showing it. showNextDialog advances
 * activeIndex to the next waiting slot and makes that dialog active, unless the in-game state or
 * DailyBonusManager blocks it and the dialog's own pending flag does not override the block.
 * closeActiveDialog polls the active dialog through tick, and when it reports a result it disposes
 * the dialog and moves on. When nothing is active, closeActiveDialog is the only path in this
 * class that starts a queued dialog. removeAllDialogs disposes everything and resets both the list
 * and the index.
 */
package dk.torlatro.skeleton.dailybonus;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.d.c.dialogs.ConfirmPopup;
import dk.torlatro.skeleton.d.c.dialogs.ConnectivityErrorDialog;
import dk.torlatro.skeleton.d.c.dialogs.EntryDialog;
import dk.torlatro.skeleton.d.c.dialogs.ItemOkDialog;
import dk.torlatro.skeleton.d.c.dialogs.LevelPopup;
import dk.torlatro.skeleton.d.c.dialogs.OkDialog;
import dk.torlatro.skeleton.d.c.dialogs.RewardButton;
import dk.torlatro.skeleton.d.c.dialogs.SelectionDialog;
import dk.torlatro.skeleton.d.c.dialogs.DetailsDialog;
import dk.torlatro.skeleton.d.c.dialogs.CountDialog;
import dk.torlatro.skeleton.d.c.dialogs.SimplePopup;
import dk.torlatro.skeleton.d.c.dialogs.TextDialog;
import dk.torlatro.skeleton.dynamicimages.IntBox;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.ImageDialog;

public final class DialogManager
{
	/**
	 * Ordered list of every queued dialog; slots up to activeIndex have already been shown (and
	 * hold null once closed), and later slots are still waiting.
	 */
	private static ObjectList pendingDialogs = new ObjectList();
	/**
	 * Position in pendingDialogs of the most recently started dialog; -1 means none has started
	 * since the last reset.
	 */
	private static int activeIndex = -1;
	/**
	 * Dialog currently on screen, or null between dialogs or while the next one is blocked.
	 */
	private static AlertDialog2 activeDialog = null;

	/**
	 * Queues the dialog but does not show it; it appears once showNextDialog reaches its slot.
	 */
	public static ConnectivityErrorDialog createTextDialog( String text, boolean isCloseable, boolean useVoice )
	{
		ConnectivityErrorDialog dialog = new ConnectivityErrorDialog( text, true, useVoice );
		enqueueDialog( dialog);
		return dialog;
	}
	public static EntryDialog createEntryDialog( String anim, int exportID, Object objectInfo, int subLabelID, int sublabelID_NIS, boolean LongNISInvite, int numbers_NIS )
	{
		EntryDialog dialog = new EntryDialog( anim, null, 55, 0, false, numbers_NIS );
		enqueueDialog( dialog);
		return dialog;
	}
	public static OkDialog createFormDialog( String title, int worldID, Object mapShared, int selectedSize, int exportID, boolean prevResult )
	{
		OkDialog dialog = new OkDialog( title, null, 57, 0, false );
		enqueueDialog( dialog);
		return dialog;
	}

	public static ItemOkDialog createItemOkDialog( String text, String localeTitle, Object tag, int titleID, int wid, boolean skipSkip, boolean leftAligned, int timeout, int titleKey)
	{
		// Unlike the other factories, this one plays its sound at creation time, even when the
		// dialog waits behind others.
		ItemOkDialog dialog = new ItemOkDialog( text, localeTitle, null, 0, -1, false,  leftAligned, timeout, titleKey);
		enqueueDialog( dialog );
		SoundPlayer.play( 127 ); // Play Dialog Sound
		return dialog;
	}
	public static TextDialog createChoiceDialog( String title, String localeTitle, String text, int state, String textID, int value )
	{
		TextDialog dialog = new TextDialog( title, localeTitle, text, 52, textID, 53 );
		enqueueDialog( dialog);
		return dialog;
	}
	public static TextDialog createMessageDialog( String title, String locId, String token, String text, String textID_is2 )
	{
		TextDialog dialog = new TextDialog( title,locId, token, text, textID_is2 );
		enqueueDialog( dialog );
		return dialog;
	}
	public static CountDialog createSimpleDialog( String textID, boolean isCloseable )
	{
		CountDialog dialog = new CountDialog( textID, true );
		enqueueDialog( dialog );
		return dialog;
	}
	public static SelectionDialog createSourceDialog( Quest selected, boolean prevResult )
	{
		SelectionDialog dialog = new SelectionDialog( selected, true );
		enqueueDialog( dialog );
		return dialog;
	}
	public static DetailsDialog createValueDialog( Quest quest, Object counter, boolean prevResult )
	{
		DetailsDialog dialog = new DetailsDialog( quest, counter, true );
		enqueueDialog( dialog );
		return dialog;
	}
	public static SimplePopup createNoticeDialog( String text, String numbers_NIS, IntBox box, int timeout, boolean plural, int valueID )
	{
		SimplePopup dialog = new SimplePopup( text, numbers_NIS, box, 0, true );	
		enqueueDialog( dialog );
		return dialog;
	}
	public static LevelPopup createIndexedDialog( Quest quest, int progress, String sublabelId_NIS, Object active, int invite3, int numbers3_NIS, boolean invite1_NIS )
	{
		LevelPopup dialog = new LevelPopup( sublabelId_NIS, quest, 0, active, 19, 0, true );
		enqueueDialog( dialog );
		return dialog;
	}
	public static ConfirmPopup createPlainDialog( boolean LongNISInvite )
	{
		ConfirmPopup dialog = new ConfirmPopup( true );
		enqueueDialog( dialog );
		return dialog;
	}
	public static RewardButton createLabelDialog( Quest quest, String counter, Object isCloseable, boolean prevResult )
	{
		RewardButton dialog = new RewardButton( quest, counter, isCloseable, true );
		enqueueDialog( dialog );
		return dialog;
	}
	public static AlertDialog2 showGameplayError( String number, String sublabelID, Object invite1, int sublabelID_NIS, int numbers_NIS, boolean playerNumber )
	{
		AlertDialog2 dialog = null;
		// Reports the error to PMiPSP before queueing; note the argument order is sublabelID, then
		// number.
		PMiPSP.EventGameplayError(sublabelID, number );
			
		dialog = createAndQueueDialog( number, sublabelID, null, sublabelID_NIS, numbers_NIS, playerNumber ,86,true);
		return dialog;
	}
	public static AlertDialog2 createAndQueueDialog( String invite, String numbers, Object invite3, int titleField, int sublabelID_NIS, boolean numbers_NIS ,int id,boolean longDialog)
	{
		AlertDialog2 dialog = new AlertDialog2( invite, numbers, invite3, titleField, sublabelID_NIS, numbers_NIS ,id,longDialog);
		enqueueDialog( dialog );
		return dialog;
	}
	public static AlertDialog2 createDefaultDialog( String invite, String numbers, Object invite3, int titleField, int sublabelID_NIS, boolean numbers_NIS, boolean longDialog)
	{
		// Same as createAndQueueDialog with the dialog id fixed at 86.
		return createAndQueueDialog( invite, numbers, invite3, titleField, sublabelID_NIS, numbers_NIS,86,longDialog);
	}
	public static ImageDialog createPromptDialog(int gset, boolean i, String title, String b, String t, Object I, int btn1, int btn2, boolean cancelBt,int exportDepth,boolean localDialog )
	{
		ImageDialog dialog = new ImageDialog( gset, true, title, null, t, null, -1, 0, false, 72, false );
		enqueueDialog( dialog );
		return dialog;
	}
	public static void closeActiveDialog()
	{
		if ( activeDialog == null )
		{
			showNextDialog();
		}
		else
		{
			String description = activeDialog.describe();
			// Polls the active dialog; only result 1 (logged as confirmed) or 2 (cancelled) closes
			// it, and any other value leaves it open for the next call.
			int callbackId = activeDialog.tick();
			if ( callbackId == 2 || callbackId == 1 )
			{
				log( "Dialog " + ( ( callbackId == 1 ) ? "CONFIRMED" : "CANCELLED" ) + " by user: " + description );
				if ( activeDialog != null )
				{
					AlertDialog2 dialog = activeDialog;
					if ( dialog != null )
					{
						if ( dialog == activeDialog ) // active dialog
						{
							log( "forceCloseDialog wasActive:" + dialog.describe() );
							dialog.resumeGame();
						}
						else
						{
							log( "forceCloseDialog:" + dialog.describe() );
						}
						dialog.dispose();
						// Shown slots are nulled rather than removed so activeIndex keeps pointing
						// at the right entry. For example, with [A,B,C] and activeIndex 1, closing
						// B gives [A,null,C], and showNextDialog then takes index 2, which is C;
						// removing B would shift C to index 1 and skip it.
						int oldIdx = pendingDialogs.indexOf( dialog );
						if ( oldIdx >= 0 )
						{
							if ( oldIdx > activeIndex ) // wasn't active
							{
								pendingDialogs.removeAt( oldIdx );
							}
							else
							{
								pendingDialogs.set( oldIdx, null );
							}
						}
						if ( dialog == activeDialog )
						{
							activeDialog = null;
							// Starts the following dialog straight away, or clears the queue if
							// nothing is waiting.
							showNextDialog();
						}
					}
				}
			}
		}
	}

	public static void enqueueDialog( AlertDialog2 dialog )
	{
		int insertIdx = -1;
		// Cancellable dialogs jump ahead: starting just after the active slot, the scan skips null
		// slots and other cancellable dialogs and stops at the first non-cancellable one. For
		// example, with activeIndex 0 and [A,C1,N1] where only C1 is cancellable, a new
		// cancellable X lands at index 2, giving [A,C1,X,N1].
		if ( dialog.isCancellable() )
		{
			// Insert before the first pending dialog that is not of the same kind
			insertIdx = activeIndex + 1;
			while ( insertIdx < pendingDialogs.size() )
			{
				AlertDialog2 other = ( AlertDialog2 )pendingDialogs.get( insertIdx );
				if (( other == null ) || other.isCancellable() )
				{
					++insertIdx;
				}
				else
				{
					break;
				}
			}
		}
		else
		{
			// Non-cancellable dialogs always go to the end, behind everything already queued.
			insertIdx = pendingDialogs.size();
		}
		if ( insertIdx != -1 )
		{
			pendingDialogs.insert( insertIdx, dialog );
			// The logged position is 1-based.
			log( "AddDialog to pending list position: " + ( insertIdx + 1 ) + "/" + ( pendingDialogs.size() ) + " : " + dialog.describe() );
		}
	}
	private static void log( String text )
	{
		// Every message shares one LogEvent category value and the "DialogManager: " prefix.
		GameLog.log( new LogEvent( 2097152L, "DialogManager: " + text ) );
	}
	public static ConnectivityErrorDialog createQuickDialog( String value, boolean prevResult )
	{
		ConnectivityErrorDialog quickDialog = new ConnectivityErrorDialog( value, true, true );
		enqueueDialog( quickDialog);
		return quickDialog;
	}
	public static SimplePopup createNoticeDialog2( String text, String timeout, IntBox box, int valueID, boolean plural, int valueID_NIS )
	{
		SimplePopup dialog = new SimplePopup( text, timeout, box, 0, true );	
		enqueueDialog( dialog );
		return dialog;
	}
	public static boolean hasPendingDialogs()
	{
		// True when at least one slot lies beyond activeIndex; for example, size 3 with
		// activeIndex 1 leaves one waiting.
		return pendingDialogs.size() > activeIndex + 1;
	}
	public static boolean isQueued( AlertDialog2 dialog )
	{
		// Also matches shown entries still at or before activeIndex; dialogs closed through
		// closeActiveDialog have been nulled or removed, so they no longer match.
		boolean found = false;
		if ( dialog != null )
		{
			if ( activeDialog == dialog )
			{
				found = true;
			}
			else if ( pendingDialogs.indexOf( dialog ) != -1 )
			{
				found = true;
			}
		}
		return found;
	}
	public static void refreshActiveDialog()
	{
		if ( activeDialog != null )
		{
			activeDialog.render();
		}
	}
	public static boolean hasActiveDialog()
	{
		return activeDialog != null;
	}
	public static boolean hasDialogs()
	{
		return hasPendingDialogs() || hasActiveDialog();
	}
	public static void removeAllDialogs()
	{
		if (( activeDialog != null ) || ( pendingDialogs.size() > 0 ))
		{
			log( "removeAllDialogs" );
			// Notified only when there was something to remove.
			Logger.onDialogsRemoved();
		}
		if ( activeDialog != null )
		{
			log( "removeAllDialogs closed active:" + activeDialog.describe() );
			activeDialog.resumeGame();
			activeDialog.dispose();
			int activeIdx = pendingDialogs.indexOf( activeDialog );
			if ( activeIdx >= 0 )
			{
				// Nulls the active slot so the loop below does not dispose the same dialog a
				// second time.
				pendingDialogs.set( activeIdx, null );
			}
			activeDialog = null;
		}
		for ( int i = 0; i < pendingDialogs.size(); ++i )
		{
			AlertDialog2 d = ( AlertDialog2 )pendingDialogs.get( i );
			if ( d != null )
			{
				log( "removeAllDialogs removed pending " + i + "/" + pendingDialogs.size() + " : " + d.describe() );
				d.dispose();
			}
		}
		pendingDialogs.clear();
		// Resetting to -1 makes the next enqueued dialog start scanning from index 0.
		activeIndex = -1;
	}
	private static void showNextDialog()
	{
		if ( hasPendingDialogs() )
		{
			// By De Morgan this reduces to: the game is active, or DailyBonusManager is ready or
			// has something pending while it is not paused.
			boolean blocked = StateInGame.isGameActive() || !( !( DailyBonusManager.isReady() || DailyBonusManager.hasPending() ) || DailyBonusManager.paused );
			if ( blocked && !(( pendingDialogs.size() > activeIndex + 1 ) ? (( AlertDialog2 )pendingDialogs.get( activeIndex + 1 )) : null ).pending )
			// Don't start the next dialog while the game state or the advisor blocks dialogs, unless that dialog may show anyway.
			{
				StringBuilder reason = new StringBuilder();
				reason.append( "" );
				if ( StateInGame.isGameActive() )
				{
					reason.append( "StateInGame.isBlockingDialogs(), " );
				}
				if (!( DailyBonusManager.paused))
				{
					if ( DailyBonusManager.isReady() )
					{
						reason.append( "Advisor.isSpeaking(), " );
					}
					if ( DailyBonusManager.hasPending() )
					{
						reason.append( " Advisor.hasMessages(), " );
					}
				}
				log( "tryNextDialog() blocked. Reason:" + reason.toString() );
			}
			else
			{
				// activeIndex advances before the null check, so a null slot is consumed here and
				// the next closeActiveDialog call moves past it.
				AlertDialog2 n = ( AlertDialog2 )pendingDialogs.get( ++activeIndex );
				if ( n != null )
				{
					log( "setActiveDialog:" + n.describe() );
					activeDialog = n;
					n.onShow();
					// The fade-in runs only if onShow left the shown flag set.
					if ( n.shown )
					{
						n.fadeIn();
					}
					// The dialog's sound; -1 means none.
					if ( activeDialog.soundId != -1 )
						SoundPlayer.play( activeDialog.soundId ); // Play Dialog Sound
					// Passes a 1-based position and the total list size; activeIndex 1 with size 3
					// gives 2 of 3. The total includes slots that were already shown.
					activeDialog.updateCounter( activeIndex + 1, pendingDialogs.size() );
				}
				log( "tryNextDialog() succeeded. Remaining pending dialogs:" + ( pendingDialogs.size() ) + " :" + describePendingDialogs() );
			}
		}
		else
		{
			// With nothing waiting, this disposes any leftovers and empties the list, dropping the
			// null slots left by closed dialogs.
			removeAllDialogs();
		}
	}
	private static String describePendingDialogs()
	{
		String text = "";
		if ( pendingDialogs != null )
		{
			for ( int i = 0; i < pendingDialogs.size(); ++i )
			{
				AlertDialog2 n = ( AlertDialog2 )pendingDialogs.get( i );
				// Lists every slot with its index, printing "null" for closed ones, for example
				// "0:null 1:<description> ".
				text += i + ":" + (( n != null ) ? n.describe() : "null" ) + " ";
			}
		}
		return text;
	}
}
