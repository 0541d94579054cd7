/*
 * Base type for tweened values, where every default does nothing, newInstance returns null and
 * distance returns 0; FloatValue and IntPoint override all four.
 */
package dk.torlatro.skeleton.dynamicimages;

public class Interpolatable
{
	public Interpolatable newInstance()
	{
		return null;
	}

	public void interpolate(float t, Interpolatable a, Interpolatable b) {}

	public void assign(Interpolatable a) {}

	public float distance(Interpolatable a)
	{
		return 0;
	}
}
