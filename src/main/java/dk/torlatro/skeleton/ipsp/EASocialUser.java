/*
 * Adds string identifiers, a username, a last hardware id and a friend flag to the inherited user
 * fields.
 */
package dk.torlatro.skeleton.ipsp;

public class EASocialUser extends EASocialUserBase
{
	
	public String	renmelorUserId;
	public String	username;
	public String	mayhemId;
	public String	nucleusId;
	public String lastHardwareId;
	
	public boolean isFriend;

}
