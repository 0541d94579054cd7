/*
 * Collector subclass with type 0 and collection id 702, set by the Path constructor.
 * fillCollection appends, after the base shift record, each shop's non-null primary payout and
 * each staff building's pending job; rides are not consulted. addCollected follows the same
 * pause-then-message cycle as JoeCollector, with larger thresholds.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.quest.HandymanMessenger;
import dk.torlatro.skeleton.gameplay.Record;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class MonaCollector extends Collector {
	int threshold = 0;

	@Override
	public final String getName() {
		return new String("Mona P. Moneybags");
	}

	@Override
	public final void fillCollection(ObjectList vector) {
		super.fillCollection(vector);
		
		Record record;
		for(int i = 0; i < StateInGame.getShopCount(); i++) {
			Shop shop = StateInGame.getShop(i);
			record = shop.getPrimaryPayout();
			if(record != null) {
				vector.add(record);
			}
		}
		
		for(int i = 0; i < StateInGame.getPersonCount(); i++) {
			StaffBuilding person = StateInGame.getPerson(i);
			record = person.createPendingJob();
			if(record != null) {
				vector.add(record);
			}
		}
	}
	
	public MonaCollector() {
		
	}
	
	public MonaCollector(Path attr) {
		shift = attr;
		type = 0;
		collectionId = 702;
	}
	
	@Override
	public final void addCollected(int amount) {
		// Thresholds step at 5, 10 and 14 scenery items, e.g. 14 gives 60000 while 15 gives
		// 150000; the tally must exceed the threshold to pause.
		int sceneryCount = StateInGame.getSceneryCount();
		if(sceneryCount <= 5) {
			threshold = (5000);
		} else if(sceneryCount <= 10) {
			threshold = (30000);
		} else if(sceneryCount <= 14) {
			threshold = (60000);
		} else {
			threshold = (150000);
		}

		if(amount > 0)
			collected += amount;
		
		if(collected > threshold) {
			paused = true;
			// The message goes out only after advanceState has driven pauseTime below zero;
			// collected is then cleared and pauseTime restored to 2000 for the next cycle.
			if(pauseTime < 0) {
				HandymanMessenger.sendMessage(GameUtils.replaceFirstPlaceholder(StringTable.lookup(2949135), "" + collected));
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
