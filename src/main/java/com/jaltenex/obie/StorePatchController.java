/*
 * On OK, stores the synthesizer's edit buffer at the chosen bank and patch.
 */
package com.jaltenex.obie;

import javafx.event.ActionEvent;

public class StorePatchController extends GetpatchController {

	@Override
	public void ok(ActionEvent event) {
		patch.store(getBank(), getPatch());
		stage.close();
	}
}
