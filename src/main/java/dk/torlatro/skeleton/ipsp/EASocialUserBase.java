/*
 * Common inherited user fields: display name, numeric avatar and an app-user flag.
 */
package dk.torlatro.skeleton.ipsp;

public class EASocialUserBase
{

	public String	displayname;
    public int		avatar;
    public boolean  is_app_user;

}
