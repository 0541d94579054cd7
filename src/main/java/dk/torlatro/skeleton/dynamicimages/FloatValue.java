/*
 * Float value for tweening that blends linearly and measures distance as the absolute difference.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class FloatValue extends Interpolatable
{
	public float	value;

	public FloatValue()
	{
	}

	public FloatValue(float f)
	{
		value = f;
	}

	public final Interpolatable newInstance()
	{
		return new FloatValue();
	}

	public final void interpolate(float t, Interpolatable a, Interpolatable b)
	{
		FloatValue aa = (FloatValue) a;
		FloatValue bb = (FloatValue) b;
		// Linear blend: a=2, b=10, t=0.25 gives 2 + 8*0.25 = 4.
		value = aa.value + (bb.value - aa.value) * t;
	}

	public final void assign(Interpolatable a)
	{
		value = ((FloatValue) a).value;
	}

	public final float distance(Interpolatable a)
	{
		return (float)Math.abs(((FloatValue) a).value - value);
	}
}
