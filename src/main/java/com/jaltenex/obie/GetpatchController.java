/*
 * Drives a modal bank-and-slot picker. initialize fills the lists with bank numbers 0–9 and patch
 * numbers 0–99 and selects the first of each. ok then loads the chosen slot into the shared patch,
 * sends it to the edit buffer and closes the window. setPatch and setStage must be called before
 * ok fires, since ok uses both fields.
 */
package com.jaltenex.obie;

import com.jaltenex.obie.model.Patch;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class GetpatchController implements Initializable {
	
	@FXML
	protected ComboBox<Integer> banks;

	@FXML
	protected ComboBox<Integer> patches;

	@FXML
	protected Label titleLabel;
	
	protected Stage stage;
	
	protected Patch patch;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		for (int i = 0 ; i < 10 ; i++ ) {
			banks.getItems().add(i);
		}
		banks.getSelectionModel().selectFirst();

		for (int i = 0 ; i < 100 ; i++ ) {
			patches.getItems().add(i);
		}
		patches.getSelectionModel().selectFirst();
	}
	
	@FXML
	public void ok(ActionEvent event) {
		patch.initFromPatch(getBank(), getPatch());
		patch.sendToEditBuffer();
		stage.close();
	}
	
	public void setTitle(String aTitle) {
		titleLabel.setText(aTitle);
	}

	public int getBank() {
		// The selected index equals the shown number because items were added in order from 0, so
		// index 3 is bank 3; it is -1 if nothing is selected.
		return banks.getSelectionModel().getSelectedIndex() ;
	}

	public int getPatch() {
		return patches.getSelectionModel().getSelectedIndex() ;
	}
	
	public void setStage(Stage aStage) {
		stage = aStage;
	}
	
	void setPatch(Patch aPatch) {
		patch = aPatch;
	}

}
