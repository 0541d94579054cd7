/*
 * Plain holder for a category's id, title and badge count, set by constructor or directly.
 */
package dk.torlatro.skeleton.ipsp;

public class EACategory
{

	public int	catID;
	public String	title;
	public int	badgeCount;

	public EACategory()
	{
	}

	public EACategory( int catID,String title,int badgeCount )
	{
		this.catID = catID;
		this.title = title;
		this.badgeCount = badgeCount;
	}

}
