/*
 * Collector subclass with type 2 and collection id 703, set only by the Path constructor; the
 * no-arg one leaves shift null. fillCollection appends, after the base shift record, each non-null
 * pending job from rides and staff buildings and each shop's secondary payout. addCollected sums
 * amounts and pauses once the sum passes a threshold; Collector.advanceState then counts pauseTime
 * down and calls addCollected(0), which sends the total as a message and resets the tally and the
 * pause.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.quest.HandymanMessenger;
import dk.torlatro.skeleton.gameplay.Record;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class JoeCollector extends Collector {
	int threshold = 0;
	
	@Override
	public final String getName() {
		return new String("Joe Stockwood");
	}
	
	@Override
	public final void fillCollection(ObjectList vector) {
		super.fillCollection(vector);
		
		Record record;
		for(int i = 0; i < StateInGame.getRideCount(); i++) {
			Ride ride = StateInGame.getRide(i);
			record = ride.createPendingJob();
			if(record != null) {
				vector.add(record);
			}
		}
		
		for(int i = 0; i < StateInGame.getShopCount(); i++) {
			Shop shop = StateInGame.getShop(i);
			record = shop.getSecondaryPayout();
			if(record != null) {
				vector.add(record);
			}
		}
		
		for(int i = 0; i < StateInGame.getPersonCount(); i++) {
			StaffBuilding obj = StateInGame.getPerson(i);
			record = obj.createPendingJob();
			if(record != null) {
				vector.add(record);
			}
		}
	}	
	
	public JoeCollector() {
		
	}
	
	public JoeCollector(Path attr) {
		shift = attr;
		type = 2;
		collectionId = 703;
	}
	
	
	@Override
	public final void addCollected(int amount) {
		// The threshold is recomputed on each call from the scenery count, e.g. 12 scenery items
		// gives 35, so a tally of 36 pauses while 35 does not.
		int sceneryCount = StateInGame.getSceneryCount();
		if(sceneryCount <= 5) {
			threshold = (10);
		} else if(sceneryCount <= 10) {
			threshold = (20);
		} else if(sceneryCount <= 15) {
			threshold = (35);
		} else {
			threshold = (50);
		}

		if(amount > 0)
			collected += amount;
		
		if(collected > threshold) {
			paused = true;
			if(pauseTime < 0) {
				HandymanMessenger.sendMessage(GameUtils.replaceFirstPlaceholder(StringTable.lookup(2949136), "" + collected));
				collected = 0;
				paused = false;
				pauseTime = 2000;
			}
		}

	}
	
	
	@Override
	public final void startCollecting() {
		super.startCollecting();
	}
	
	@Override
	public final void stop() {
		super.stop();
	}
	
	@Override
	public final void setActive(boolean value) {
		super.setActive(value);
	}
	
	
}
