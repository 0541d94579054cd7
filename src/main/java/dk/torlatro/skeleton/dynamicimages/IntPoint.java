/*
 * Integer 2D point for tweening, with component-wise interpolation and Euclidean distance.
 */
package dk.torlatro.skeleton.dynamicimages;

public final class IntPoint extends Interpolatable
{
	public int	x	= 0;
	public int	y	= 0;

	public final Interpolatable newInstance()
	{
		return new IntPoint();
	}

	public final void interpolate(float t, Interpolatable a, Interpolatable b)
	{
		IntPoint aa = (IntPoint) a;
		IntPoint bb = (IntPoint) b;
		// The int cast truncates toward zero, so 0 to 5 at t=0.5 gives 2, and 0 to -5 gives -2.
		x = aa.x + (int)((float)(bb.x - aa.x) * t);
		y = aa.y + (int)((float)(bb.y - aa.y) * t);
	}

	public final void assign(Interpolatable a)
	{
		x = ((IntPoint) a).x;
		y = ((IntPoint) a).y;
	}

	public final float distance(Interpolatable a)
	{
		IntPoint vertex = (IntPoint) a;
		return (float)Math.sqrt((vertex.x - x) * (vertex.x - x) + (vertex.y - y) * (vertex.y - y));
	}
}
