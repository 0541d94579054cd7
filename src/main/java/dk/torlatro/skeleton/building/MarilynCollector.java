/*
 * Collector subclass with type 1 and collection id 704, set by the Path constructor.
 * fillCollection appends, after the base shift record, every non-null pending job from rides,
 * shops and staff buildings. addCollected raises multiplier as the tally passes multiples of the
 * path's lengthB, and stop and setActive also update LevelManager's bracket.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.attractions.Path;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.gameplay.Record;
import dk.torlatro.skeleton.frontend.StateInGame;

public final class MarilynCollector extends Collector {
	@Override
	public final String getName() {
		return new String("Marilyn Mon-Vogue");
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
			record = shop.createPendingJob();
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
	
	public MarilynCollector() {
		
	}
	
	public MarilynCollector(Path attr) {
		shift = attr;
		type = 1;
		collectionId = 704;
	}
	
	@Override
	public final void addCollected(int amount) {
		// Non-positive amounts leave the tally unchanged; the multiplier check below still runs.
		if(amount > 0)
			collected += amount;
		
		// multiplier grows by at most one per call. For example, with lengthB 100, collecting
		// 150 at multiplier 1 raises it to 2, and the next step needs more than 200.
		if(collected > shift.lengthB * multiplier) {
			multiplier++;
		}
	}
	
	@Override
	public final void startCollecting() {
		super.startCollecting();
	}
	
	@Override
	public final void stop() {
		super.stop();
		// Sets the maximum bracket after the base stop, whose body is empty.
		LevelManager.setMaxBracket();
	}
	
	@Override
	public final void setActive(boolean value) {
		super.setActive(value);
		// Refreshes the bracket after the base has moved the state to 3 and reset the time box.
		LevelManager.refreshBracket();
	}
}
