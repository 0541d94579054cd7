/*
 * Animates an Interpolatable from its current value toward a chosen keyframe. The constructor
 * creates keyframe 0, and every start overwrites it with a snapshot of current, so the keyframes
 * added later serve as targets. update counts down the time left, eases the elapsed fraction
 * through GameUtils.smoothStep, interpolates current between the two keyframes, and reports
 * completion once. Only the one-argument constructor sets up the keyframe list and current; the
 * no-argument one leaves them null.
 */
package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.engine.scene.ObjectList;

public final class Tween
{
	protected Interpolatable	start;
	protected ObjectList		keyframes;
	protected int				fromIndex;
	protected int				toIndex;
	protected float				timeLeft;
	protected float				duration;
	protected float				progress;
	protected Interpolatable	current;

	public Tween()
	{
		start = null;
	}

	public Tween(Interpolatable aStart)
	{
		keyframes = new ObjectList();
		fromIndex = -1;
		toIndex = -1;
		timeLeft = 0;
		duration = 0;
		progress = 0;
		start = aStart;
		current = (Interpolatable) aStart.newInstance();
		addKeyframe((Interpolatable) aStart.newInstance());
	}

	public final int addKeyframe(Interpolatable k)
	{
		keyframes.add(k);
		return keyframes.size() - 1;
	}

	public final Interpolatable keyframeAt(int n)
	{
		return (Interpolatable) keyframes.get(n);
	}

	/**
	 * After clear, the list and current are null, so every other method would run into null.
	 */
	public final void clear()
	{
		for (int i = 0; i < keyframes.size(); i++)
		{
			keyframeAt(i);
			keyframes.set(i, null);
		}

		keyframes = null;
		current = null;
	}

	public final void start(int newToIndex, float speed)
	{
		toIndex = newToIndex;
		fromIndex = 0;
		keyframeAt(0).assign(current);
		// Duration is distance divided by speed: distance 100 at speed 50 gives 2. Zero distance
		// gives zero duration, so update leaves current as it is and isFinished is true at once.
		duration = keyframeAt(fromIndex).distance(keyframeAt(toIndex)) / speed;
		timeLeft = duration;
		progress = 0;
	}

	public final boolean update(float aDt)
	{
		if (timeLeft > 0)
		{
			timeLeft -= aDt;

			if (timeLeft <= 0)
			{
				timeLeft = 0;
				progress = 1;
				current.assign(keyframeAt(toIndex));
				// Completion snaps current exactly onto the target and returns true only on this
				// call; later calls return false because timeLeft is already 0.
				return true;
			}
			// For example, duration 2 with 1.5 left gives a raw fraction of 0.25 before easing.
			progress = GameUtils.smoothStep(0.0f, 1.0f, (duration - timeLeft) / duration);
			current.interpolate(progress, keyframeAt(fromIndex), keyframeAt(toIndex));
		}

		return false;
	}

	public final Interpolatable getCurrent()
	{
		return current;
	}

	public final void jumpTo(int aKeyframe)
	{
		current.assign(keyframeAt(aKeyframe));
		toIndex = aKeyframe;
		// With no time left, update does nothing and isFinished reports true.
		timeLeft = 0;
	}

	public final int getTargetIndex()
	{
		return toIndex;
	}

	public final boolean isFinished()
	{
		return timeLeft <= 0;
	}
}
