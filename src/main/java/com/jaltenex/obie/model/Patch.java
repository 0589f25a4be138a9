/*
 * Holds one synthesizer patch: an eight-character name stored as bytes 0 to 7 and observable
 * values for bytes 8 to 133. Each edit to a value or the name records an undo step, marks the
 * patch dirty and sends the whole patch to the edit buffer; loading sets the loading flag so it
 * does none of these. The init methods also reset the file, undo history and dirty flag. setMidi,
 * setMidiService and setUndoManager must be called before anything that loads or edits.
 */
package com.jaltenex.obie.model;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.obie.midi.MIDI;
import com.jaltenex.obie.service.UndoManager;

import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;

import javafx.beans.property.*;

public class Patch {

	/**
	 * Entries 0 to 7 stay null; the name covers those bytes.
	 */
	private final IntegerProperty[] values = new IntegerProperty[134];
	private final StringProperty name = new SimpleStringProperty("");
	private MIDI midi;
	private MIDIService midiService;
	private UndoManager undoManager;
	private PatchDirtyListener patchDirtyListener;
	private File file;
	private boolean dirty;
	private boolean loading;

	public Patch() {
		for (int i = 8; i < values.length; i++) {
			IntegerProperty oValue = new SimpleIntegerProperty();
			// Running the undo fires this listener again; UndoManager ignores the add while
			// undoing, so only the synth update and dirty flag follow.
			oValue.addListener((aValue, anOld, aNew) -> edited(() -> oValue.set(anOld.intValue())));
			values[i] = oValue;
		}
		name.addListener((aName, anOld, aNew) -> edited(() -> name.set(anOld)));
	}

	public IntegerProperty valueProperty(int anIndex) {
		return values[anIndex];
	}

	public StringProperty nameProperty() {
		return name;
	}

	public byte[] getData() {
		byte[] oData = new byte[134];
		// Pads or cuts the name to 8 characters and keeps 6 bits of each: 'A' (65) becomes 1, a
		// space stays 32.
		String oName = String.format("%-8.8s", name.get());
		for (int i = 0; i < oData.length; i++) {
			oData[i] = (byte) (i < 8 ? oName.charAt(i) & 0x3F : values[i].get());
		}
		return oData;
	}

	public void setData(byte[] aData) {
		byte[] oOld = getData();
		load(aData);
		// load suppresses the per-value undo steps, so this one step restores the whole old data.
		edited(() -> setData(oOld));
	}

	public boolean initFromCurrentBuffer() {
		return init(midi.decode(midiService.request(midi.requestEditBuffer())), null);
	}

	public boolean initFromPatch(int aBank, int aNumber) {
		midiService.send(midi.setBank(aBank));
		return init(midi.decode(midiService.request(midi.requestPatch(aNumber))), null);
	}

	public void initFromInit() {
		init(Arrays.copyOf("INIT    ".getBytes(), 134), null);
	}

	public void initFromFile(File aFile) throws IOException {
		byte[] oData = Files.readAllBytes(aFile.toPath());
		if (oData.length != 134) {
			throw new IOException(aFile + " is not a Matrix-1000 patch");
		}
		init(oData, aFile);
	}

	public void sendToEditBuffer() {
		midiService.send(midi.editBuffer(getData()));
	}

	public void store(int aBank, int aNumber) {
		midiService.send(midi.storeEditBuffer(aBank, aNumber));
	}

	public void save() throws IOException {
		Files.write(file.toPath(), getData());
		setDirty(false);
	}

	public void save(File aFile) throws IOException {
		file = aFile;
		save();
	}

	public String getFilename() {
		return file == null ? "untitled" : file.getName();
	}

	public boolean hasFile() {
		return file != null;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setMidi(MIDI aMidi) {
		midi = aMidi;
	}

	public void setMidiService(MIDIService aMidiService) {
		midiService = aMidiService;
	}

	public void setUndoManager(UndoManager anUndoManager) {
		undoManager = anUndoManager;
	}

	public void setPatchDirtyListener(PatchDirtyListener aListener) {
		patchDirtyListener = aListener;
	}

	private boolean init(byte[] aData, File aFile) {
		if (aData == null) {
			return false;
		}
		load(aData);
		file = aFile;
		undoManager.clear();
		setDirty(false);
		return true;
	}

	private void load(byte[] aData) {
		loading = true;
		char[] oName = new char[8];
		for (int i = 0; i < 8; i++) {
			// Reverses the 6-bit code: 1 gives (33 & 63) + 32 = 65, 'A', and 32 gives 0 + 32, a
			// space.
			oName[i] = (char) ((aData[i] + 32 & 0x3F) + 32);
		}
		name.set(new String(oName).stripTrailing());
		for (int i = 8; i < values.length; i++) {
			values[i].set(aData[i]);
		}
		loading = false;
	}

	private void edited(Runnable anUndo) {
		if (!loading) {
			undoManager.add(anUndo);
			setDirty(true);
			sendToEditBuffer();
		}
	}

	private void setDirty(boolean aDirty) {
		dirty = aDirty;
		if (patchDirtyListener != null) {
			patchDirtyListener.dirtyChange(aDirty);
		}
	}
}
