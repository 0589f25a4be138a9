/*
 * Provides an empty initialization hook, so no setup runs in code when its view is loaded.
 */
package com.jaltenex.obie;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class AboutController implements Initializable {

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

}
