/*
 * Dialog that reads the synthesizer's master parameters when loaded, lets sliders edit the decoded
 * bytes in place and sends them back on OK. Without a valid reply it shows no rows and disables
 * OK.
 */
package com.jaltenex.obie;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.obie.midi.MIDI;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.*;
import javafx.event.ActionEvent;
import javafx.fxml.*;
import javafx.scene.control.*;
import javafx.scene.layout.*;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;

public class MasterParametersController implements Initializable {

	/**
	 * Offsets index the decoded master data, not a patch.
	 */
	private static final String PARAMETERS = "Vibrato speed:0:63,Vibrato waveform:3:6,Vibrato amplitude:4:63,Master tune:7:-31,MIDI channel:11:15,OMNI:12:1,MIDI controllers:13:1,Patch changes:14:1";

	@FXML
	private VBox parametersPane;

	@FXML
	private Button okButton;

	@Autowired
	private MIDI midi;

	@Autowired
	private MIDIService midiService;

	@Autowired
	private MainGUIBuilder mainGUIBuilder;

	private Stage stage;
	private byte[] data;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		data = midi.decode(midiService.request(midi.requestMaster()));
		okButton.setDisable(data == null);
		if (data != null) {
			mainGUIBuilder.build(parametersPane, PARAMETERS, anIndex -> {
				IntegerProperty oValue = new SimpleIntegerProperty(data[anIndex]);
				// Each slider move writes straight into data, which ok sends whole.
				oValue.addListener((aValue, anOld, aNew) -> data[anIndex] = aNew.byteValue());
				return oValue;
			});
		}
	}

	@FXML
	public void ok(ActionEvent event) {
		midiService.send(midi.master(data));
		// setStage must have been called first.
		stage.close();
	}

	public void setStage(Stage aStage) {
		stage = aStage;
	}
}
