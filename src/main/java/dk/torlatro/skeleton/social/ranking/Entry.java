package dk.torlatro.skeleton.social.ranking;

import dk.torlatro.skeleton.ipsp.EASocialUser;

/**
 * Load state of one ranking slot: ready is false while loading and set by fail(). A failure
 * message means loading did not succeed.
 */
public final class Entry {

	/** User data. */
	public EASocialUser user;

	/** Slot number. */
	public int slot;

	/** Textual result. */
	public String label;

	/** Information for user. */
	public String description;

	/** Availability. */
	public boolean ready;

	/** Selects which status icon is shown while the entry is loading. */
	public boolean enabled;

	/** Pointer to container. */
	public EntryRow row;

	/** Reason for fetch failure. */
	public String failure;


	public Entry(final int slot, final String label, final String description) {
		this.slot = slot;
		this.label = label;
		this.description = description;

		ready = false;
		enabled = true;

		row = null;
		failure = null;
	}


	public final void fail(final String message) {
		ready = true;

		failure = message;
		user = null;
	}


	public final boolean isLoaded() {
		// True only when loading finished with no failure.
		return ready && failure == null;
	}


	/**
	 * Retrieves avatar to display for entry.
	 *
	 * @return Avatar ID or (-1) for "loading".
	 */
	public final int getAvatarId() {
		// Because fail() clears user, a failed entry yields 0 unless user is set again afterwards.
		return ready
			? isLoaded()
				// Loaded
				? 157
				// Failure
				: user != null
					? user.avatar
					: 0
			// Loading
			: -1;
	}

}
