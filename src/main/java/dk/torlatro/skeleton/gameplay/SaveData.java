/*
 * Serializes two Countdown slots, addressed as slot 3 and slot 4, plus a version into a fixed
 * 8192-byte big-endian block and restores them from it. save and load share the layout: marker, a
 * constant 1, version, both states, then each value as a 4-byte length followed by its bytes, and
 * the marker again. The slot setters change a slot only when the new state or value differs, and
 * set dirty when they do.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.skeleton.StringCompare;
import dk.torlatro.skeleton.dynamicimages.GameUtils;

public final class SaveData {


	public int version = 0;
	public Countdown firstSlot;
	public Countdown secondSlot;

	/**
	 * Set by setState and setValue on a real change; nothing here clears it.
	 */
	public boolean dirty;
	
	public SaveData() {
		this.firstSlot = new Countdown();
		this.secondSlot = new Countdown();
	
	}
	
	public final byte[] save() {
		byte[] result = new byte[8192];

		// -749882561 marks both the start and the end of the save block
		GameUtils.writeIntBigEndian(-749882561, result, 0);
		// Offset 4 holds the constant 1; load skips it.
		GameUtils.writeIntBigEndian(1, result, 4);
		GameUtils.writeIntBigEndian(this.version, result, 8);
		GameUtils.writeIntBigEndian(this.firstSlot.getState(), result, 12);
		GameUtils.writeIntBigEndian(this.secondSlot.getState(), result, 16);
		
		byte[] slotAValue = this.firstSlot.getBytes();
		byte[] slotBValue = this.secondSlot.getBytes();

		GameUtils.writeIntBigEndian(slotAValue.length, result, 20);

		// The variable part starts at 24: e.g. a 3-byte first value puts its bytes at 24 to 26,
		// the second length at 27 and the second value from 31.
		int offset = 24;

		for (int i = 0; i < slotAValue.length; ++i) {
			result[offset++] = slotAValue[i];
		}

		GameUtils.writeIntBigEndian(slotBValue.length, result, offset);
		offset += 4;

		for (int i = 0; i < slotBValue.length; ++i) {
			result[offset++] = slotBValue[i];
		}

		GameUtils.writeIntBigEndian(-749882561, result, offset);

		return result;
	}

	public final boolean load(byte[] data) {
		boolean result = false;

		// Fields are read only when the leading marker matches; true is returned only if the
		// trailing marker also sits right after the second value.
		if (GameUtils.readIntBigEndian(data, 0) == -749882561) {
			this.version = GameUtils.readIntBigEndian(data, 8);

			this.firstSlot.setState(GameUtils.readIntBigEndian(data, 12));
			this.secondSlot.setState(GameUtils.readIntBigEndian(data, 16));
			
			int slotALength = GameUtils.readIntBigEndian(data, 20);

			this.firstSlot.setValue(GameUtils.bytesToString(data, 24, slotALength));

			int offset = 24 + slotALength;

			int slotBLength = GameUtils.readIntBigEndian(data, offset);
			offset += 4;

			this.secondSlot.setValue(GameUtils.bytesToString(data, offset, slotBLength));

			offset += slotBLength;

			if (GameUtils.readIntBigEndian(data, offset) == -749882561) {
				result = true;
			}
		}

		return result;
	}

	public final void setState(int slot, int state) {
		switch (slot) {
			case 3:
				if (this.firstSlot.getState() != state) {
					this.firstSlot.setState(state);
					this.dirty = true;
				}
				break;

			case 4:
				if (this.secondSlot.getState() != state) {
					this.secondSlot.setState(state);
					this.dirty = true;
				}
				break;
		}
	}

	/**
	 * Slot numbers other than 3 and 4 give null here, 0 from getState and null from getSlot, and
	 * the setters ignore them.
	 */
	public final String getValue(int slot) {
		String result = null;
		switch (slot) {
			case 3:
				result = this.firstSlot.getValue();
				break;
			case 4:
				result = this.secondSlot.getValue();
				break;
		}
		return result;
	}

	public final int getState(int slot) {
		int result = 0;
		switch (slot) {
			case 3:
				result = this.firstSlot.getState();
				break;
			case 4:
				result = this.secondSlot.getState();
				break;
		}
		return result;
	}

	public final Countdown getSlot(int slot) {
		Countdown result = null;
		switch (slot) {
			case 3:
				result = this.firstSlot;
				break;
			case 4:
				result = this.secondSlot;
				break;
		}
		return result;
	}

	
	public final void setValue(int slot, String value) {
		if (value != null) {
			value = value.trim();
		}
		switch (slot) {
			case 3:
				if (StringCompare.compareNullSafe(this.firstSlot.getValue(), value) != 0) {
					this.firstSlot.setValue(value);
					// A changed value resets the slot's state to 0.
					this.firstSlot.setState(0);
					this.dirty = true;
				}
				break;
			case 4:
				if (StringCompare.compareNullSafe(this.secondSlot.getValue(), value) != 0) {
					this.secondSlot.setValue(value);
					this.secondSlot.setState(0);
					this.dirty = true;
				}
				break;
		}
	}
}
