/*
 * Animated moving unit reported as type 0: loadState looks up its Coaster data by entity id, and
 * update steps its animation frame whenever enough scaled time has built up.
 */
package dk.torlatro.skeleton.building;

import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.movement.MovingUnit;
import dk.torlatro.skeleton.attractions.Coaster;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.server.GameObjectState;

public class Generator extends MovingUnit
{
	public static final int GENERATOR_ID = 0;
	public Coaster buildingData;

	@Override
	public void loadState(GameObjectState state)
	{
		// A part of any other class makes this cast throw ClassCastException.
		buildingData = (Coaster) PartManager.findPart(state.entityId);
	}

	@Override
	public boolean acceptsType(int buildingType)
	{
		if(buildingType == GENERATOR_ID)
			return true;

		return super.acceptsType(buildingType);
	}

	@Override
	public int getType()
	{
		return GENERATOR_ID;
	}

	@Override
	public void update()
	{
		super.update();
		scale += Main.effectiveDelta / 1000.0f;

		// Advance one frame each time the accumulated time passes the step.
		final float SCROLL_SPEED = 0.005f;
		// A faster unit gets a smaller step: moveSpeed 0.5 gives 0.01, so a frame advances once
		// the summed effectiveDelta passes 10. A moveSpeed of zero makes the step infinite, so the
		// frame never advances.
		final float scrollStep = SCROLL_SPEED / moveSpeed;

		if(scale > scrollStep)
		{
			setFrame(frame + 1);
			// Resetting to zero drops any overshoot past the step.
			scale = 0;
		}
	}

	@Override
	public final boolean isBusy()
	{
		return false;
	}
}
