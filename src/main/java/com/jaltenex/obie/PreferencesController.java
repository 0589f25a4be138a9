/*
 * Preferences dialog: on load it fills its controls from PreferencesService and the current MIDI
 * device names; OK writes each control back and reopens the MIDI devices so the new choice applies
 * at once.
 */
package com.jaltenex.obie;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.obie.service.PreferencesService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.*;
import javafx.scene.control.*;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;

public class PreferencesController implements Initializable {

	@FXML
	private ComboBox<String> midiIn;

	@FXML
	private ComboBox<String> midiOut;

	@FXML
	private Spinner<Integer> midiChannel;

	@FXML
	private TextField patchesFolder;

	@FXML
	private CheckBox loadBufferAtStartup;

	@Autowired
	private PreferencesService preferencesService;

	@Autowired
	private MIDIService midiService;

	private Stage stage;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		midiIn.getItems().setAll(midiService.getDeviceNames());
		// Both boxes share one item list, so they always offer the same devices.
		midiOut.setItems(midiIn.getItems());
		midiIn.setValue(preferencesService.getMidiIn());
		midiOut.setValue(preferencesService.getMidiOut());
		midiChannel.getValueFactory().setValue(preferencesService.getMidiChannel());
		patchesFolder.setText(preferencesService.getPatchesFolder());
		loadBufferAtStartup.setSelected(preferencesService.getLoadBufferAtStartup());
	}

	@FXML
	public void ok(ActionEvent event) {
		// Both boxes need a selection here: getValue is null without one, and Preferences.put
		// throws NullPointerException for a null value.
		preferencesService.setMidiIn(midiIn.getValue());
		preferencesService.setMidiOut(midiOut.getValue());
		preferencesService.setMidiChannel(midiChannel.getValue());
		preferencesService.setPatchesFolder(patchesFolder.getText());
		preferencesService.setLoadBufferAtStartup(loadBufferAtStartup.isSelected());
		// open closes the previously opened devices before searching for the new names.
		midiService.open(midiIn.getValue(), midiOut.getValue());
		stage.close();
	}

	public void setStage(Stage aStage) {
		stage = aStage;
	}
}
