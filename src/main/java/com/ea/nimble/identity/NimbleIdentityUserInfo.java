/*
 * Holds a user's profile as eight strings, exposed through plain getters and setters.
 * Serialization writes the eight strings with writeUTF in one fixed order, and readExternal reads
 * them back in that same order. Deserialization relies on the implicit public no-argument
 * constructor, then fills the fields from the stream.
 */
package com.ea.nimble.identity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NimbleIdentityUserInfo implements Externalizable {
	private String nucleusId;
	private String dateOfBirth;
	private String email;

	private String fName;
	private String lName;
	private String displayName;
	private String userName;
	private String avatarUri;

	public String getAvatarUri() {
		return avatarUri;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getNucleusId() {
		return nucleusId;
	}

	public String getfName() {
		return fName;
	}

	public String getlName() {
		return lName;
	}

	public String getuserName() {
		return userName;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException {
		// The order must match writeExternal exactly, because the stream carries no field names;
		// swapping two reads would, for example, put the stored email into dateOfBirth.
		nucleusId = input.readUTF();
		dateOfBirth = input.readUTF();
		email = input.readUTF();
		fName = input.readUTF();
		lName = input.readUTF();
		displayName = input.readUTF();
		userName = input.readUTF();
		avatarUri = input.readUTF();
	}

	public void setAvatarUri(String avatarUri) {
		this.avatarUri = avatarUri;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNucleusId(String nucleusId) {
		this.nucleusId = nucleusId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// writeUTF rejects null and strings over 65535 encoded bytes, so every field must be set
		// within that limit before writing.
		output.writeUTF(nucleusId);
		output.writeUTF(dateOfBirth);
		output.writeUTF(email);
		output.writeUTF(fName);
		output.writeUTF(lName);
		output.writeUTF(displayName);
		output.writeUTF(userName);
		output.writeUTF(avatarUri);
	}

}
