/*
 * Adds an id, first and last name and avatar URL to the inherited social-user fields.
 */
package dk.torlatro.skeleton.ipsp;

public class EAFacebookUser extends EASocialUserBase
{
	
	public String facebookId;
	public String first_name;
	public String last_name;
	
	public String avatarURL;

}
