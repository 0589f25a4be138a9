/*
 * Patch manager dialog: lists the .m1000p files of the patches folder, sends a chosen file's raw
 * bytes to the synthesizer's edit buffer, and on store also saves that buffer to the bank and
 * patch picked in the inherited controls.
 */
package com.jaltenex.obie.patchmanager;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.obie.GetpatchController;
import com.jaltenex.obie.midi.MIDI;
import com.jaltenex.obie.service.PreferencesService;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.*;
import javafx.scene.control.*;

import org.springframework.beans.factory.annotation.Autowired;

public class PatchManagerController extends GetpatchController {

	@FXML
	private ListView<String> files;

	@Autowired
	private PreferencesService preferencesService;

	@Autowired
	private MIDI midi;

	@Autowired
	private MIDIService midiService;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
		// File.list gives null when the folder is missing or unreadable, so the list then stays as
		// loaded.
		String[] oFiles = new File(preferencesService.getPatchesFolder()).list((aFolder, aName) -> aName.endsWith(".m1000p"));
		if (oFiles != null) {
			files.getItems().setAll(oFiles);
		}
	}

	@FXML
	public void send(ActionEvent event) throws IOException {
		midiService.send(midi.editBuffer(Files.readAllBytes(Paths.get(preferencesService.getPatchesFolder(), files.getSelectionModel().getSelectedItem()))));
	}

	@FXML
	public void store(ActionEvent event) throws IOException {
		// Sending first makes the stored edit buffer hold the file's data.
		send(event);
		midiService.send(midi.storeEditBuffer(getBank(), getPatch()));
	}
}
