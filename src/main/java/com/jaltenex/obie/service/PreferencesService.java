/*
 * Reads and writes the application's settings in the user Preferences node for this package;
 * missing keys give empty device names and folder, channel 1 and no buffer load at startup.
 */
package com.jaltenex.obie.service;

import java.util.prefs.Preferences;

public class PreferencesService {

	private final Preferences preferences = Preferences.userNodeForPackage(PreferencesService.class);

	public String getMidiIn() {
		return preferences.get("midiIn", "");
	}

	public void setMidiIn(String aName) {
		// Preferences.put throws NullPointerException for a null value, so callers must pass a
		// name.
		preferences.put("midiIn", aName);
	}

	public String getMidiOut() {
		return preferences.get("midiOut", "");
	}

	public void setMidiOut(String aName) {
		preferences.put("midiOut", aName);
	}

	public int getMidiChannel() {
		return preferences.getInt("midiChannel", 1);
	}

	public void setMidiChannel(int aChannel) {
		preferences.putInt("midiChannel", aChannel);
	}

	public String getPatchesFolder() {
		return preferences.get("patchesFolder", "");
	}

	public void setPatchesFolder(String aFolder) {
		preferences.put("patchesFolder", aFolder);
	}

	public boolean getLoadBufferAtStartup() {
		return preferences.getBoolean("loadBufferAtStartup", false);
	}

	public void setLoadBufferAtStartup(boolean aLoad) {
		preferences.putBoolean("loadBufferAtStartup", aLoad);
	}
}
