/*
 * Base for the shift-based collectors. A Path held in shift supplies remaining, duration and
 * speed, and state (kept within 1..4) drives a session. startCollecting enters state 1, and each
 * advanceState call then moves it on: 1 to 2 starts the session; in 2, once a subclass sets
 * paused, pauseTime counts down and addCollected(0) runs after it goes negative. setActive, or a
 * shift that tickShift drains, enters 3, which clears the session and calls
 * HandymanManager.restHandyman; 4 clears the active one and returns to 0. Most methods dereference
 * shift, so it must be set before they are called.
 */
package dk.torlatro.skeleton.building;

import android.util.Log;

import dk.torlatro.android.playhaven.PlayHavenManager;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.movement.Entity;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.gameplay.Record;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.d.c.screens.ControlPanel;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public abstract class Collector extends Entity {

	protected Path shift = null;
	public int type = -1;
	int collected = 0;
	int multiplier = 1;
	private int state = 0;
	private int capacity = 7;
	private boolean active3 = false;
	public int collectionId = -1;
	protected boolean paused = false;
	protected int pauseTime = 2000;
	protected boolean finished = false;
	
	
	@Override
	public final boolean acceptsType(int type) {
		return super.acceptsType(type);
	}
	
	@Override
	public final int getType() {
		return 10;
	}
	
	public static int getLevelCap() {
		return 10;
	}
	
	
	public String getName() {
		return new String("");
	}
	
	public void fillCollection(ObjectList vector) {
		// Adds a row only while shift time remains; columnCount is remaining in whole thousands,
		// e.g. 4500 gives 4.
		if(shift.remaining > 0) {
			Record record = new Record();
			record.columnCount = Math.max(0, shift.remaining / 1000);
			record.label = GameUtils.replaceFirstPlaceholder(StringTable.lookup(131074), getName());
			record.rowCount = 2;
			vector.add(record);
		}
	}
	
	/**
	 * Values outside 1..4 are ignored, so the reset to 0 in advanceState assigns the field
	 * directly.
	 */
	private void setState(int value) {
		if(value > 0 && value <= 4)
			state = value;
	}
	
	public abstract void addCollected(int amount);
	
	
	public void startCollecting() {
		setState(1);
		ControlPanel panel = (ControlPanel) ScreenManager.getView(0);
		panel.setTimeBoxText(collectionId);
	}
	
	public void stop() {
	}
	
	public void setActive(boolean value) {
		active3 = value;
		setState(3);
		Log.i("handyman_collection", "collection is: " + collected);
		ControlPanel panel = (ControlPanel) ScreenManager.getView(0);
		panel.resetTimeBoxText();
	}
	
	public final void consume(int amount) {
		// There is no lower clamp, so remaining may go negative, and tickShift then ends the shift
		// on its next call.
		shift.remaining -= amount;
	}
	
	public final void setShiftTime(int val) {
		if(val > 0)
			shift.remaining = val;
	}
	
	public final int getTypeId() {
		return type;
	}
	
	public final int getSpeed() {
		return shift.speed;
	}
	
	public final int getCapacity() {
		return capacity;
	}
	
	public final void tickShift() {
		// Drains remaining by GameConfig.speed times the last frame delta; once it drops below
		// zero, setActive(false) moves the state to 3.
		shift.remaining -= GameConfig.speed * Main.lastFrameDelta;
		
		if(shift.remaining < 0) {
			PlayHavenManager.preloadPlacement("handyman_shift_end");
			setActive(false);
		}
	}
	
	public final int getDuration() {
		return shift.duration;
	}
	
	public final int getRemaining() {
		return shift.remaining;
	}
	
	public final void advanceState() {
		switch(state) {
			case 1:
				setState(2);
				HandymanManager.startSession();
				StateInGame.refreshRides();
				break;
			case 2:
				if(paused) {
					pauseTime -= Main.lastFrameDelta;
					if(pauseTime < 0) {
						addCollected(0);
					}
				}
				break;
			case 3:
				setState(4);
				HandymanManager.clearSession(false);
				HandymanManager.restHandyman(this, active3);
				StateInGame.refreshRides();
				break;
			case 4:
				HandymanManager.clearActive();
				state = 0;
				break;
		}
	}
}
