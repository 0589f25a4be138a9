/*
 * Builds the slider rows of each editor panel from strings of the form label:offset:max, binding
 * each slider to one value of the current patch. The offset is added to a per-section base to give
 * the patch value index, so sections that repeat a layout share one string. A negative max gives a
 * range from max to -max, a positive one 0 to max.
 */
package com.jaltenex.obie;

import com.jaltenex.obie.model.Patch;

import java.util.function.*;

import javafx.beans.property.*;
import javafx.scene.control.*;
import javafx.scene.layout.*;

public class MainGUIBuilder {

	private static final String ENV = "Trigger mode:0:7,Delay:1:63,Attack:2:63,Decay:3:63,Sustain:4:63,Release:5:63,Amplitude:6:63,LFO1 trigger mode:7:2,Mode:8:3";
	private static final String LFO = "Speed:0:63,Trigger:1:3,Lag:2:1,Waveform:3:6,Retrigger point:4:31,Sampled source:5:20,Amplitude:6:63";
	private static final String RAMP = "Rate:0:63,Mode:1:3";
	/**
	 * Sliders bind to the properties of the patch set when a panel is built; setting another patch
	 * afterwards leaves built panels on the old one.
	 */
	private Patch patch;

	public void setPatch(Patch aPatch) {
		patch = aPatch;
	}

	public void buildDCO1(Pane aPane) {
		build(aPane, 0, "Frequency:9:63,Waveshape:10:63,Pulse width:11:63,Fixed modulations:12:3,Waveform:13:3,Portamento/keyboard:21:3,Click:22:1,Sync mode:25:3,Frequency by LFO1:86:-63,Pulse width by LFO2:87:-63");
	}

	public void buildMixer(Pane aPane) {
		build(aPane, 0, "Mix:20:63");
	}

	public void buildDCO2(Pane aPane) {
		build(aPane, 0, "Frequency:14:63,Waveshape:15:63,Pulse width:16:63,Fixed modulations:17:3,Waveform:18:7,Detune:19:-31,Portamento/keyboard:23:3,Click:24:1,Frequency by LFO1:88:-63,Pulse width by LFO2:89:-63");
	}

	public void buildENV1(Pane aPane) {
		// With base 49, Delay:1 binds index 50 and Mode:8 index 57; the extra row uses base 0, so
		// 94 is absolute.
		build(aPane, 49, ENV);
		build(aPane, 0, "Amplitude by velocity:94:-63");
	}

	public void buildENV2(Pane aPane) {
		build(aPane, 58, ENV);
		build(aPane, 0, "Amplitude by velocity:95:-63");
	}

	public void buildENV3(Pane aPane) {
		build(aPane, 67, ENV);
		build(aPane, 0, "Amplitude by velocity:96:-63");
	}

	public void buildVCF(Pane aPane) {
		build(aPane, 0, "Frequency:26:127,Resonance:27:63,Fixed modulations:28:3,Portamento/keyboard:29:3,FM amount:30:63,VCA1 amount:31:63,Frequency by ENV1:90:-63,Frequency by pressure:91:-63,VCA1 by velocity:92:-63,VCA2 by ENV2:93:-63,FM by ENV3:100:-63,FM by pressure:101:-63");
	}

	public void buildCommon(Pane aPane) {
		build(aPane, 0, "Keyboard mode:8:3,Portamento rate:32:63,Portamento mode:33:3,Legato:34:1,Portamento by velocity:99:-63");
	}

	public void buildLFO1(Pane aPane) {
		build(aPane, 35, LFO);
		build(aPane, 0, "Amplitude by ramp1:97:-63,Speed by pressure:102:-63");
	}

	public void buildLFO2(Pane aPane) {
		build(aPane, 42, LFO);
		build(aPane, 0, "Amplitude by ramp2:98:-63,Speed by keyboard:103:-63");
	}

	public void buildMatrix(Pane aPane) {
		for (int i = 0; i < 10; i++) {
			// Ten buses of three values each fill indices 104 to 133; bus 10 source is 104 + 27 =
			// 131.
			build(aPane, 104 + 3 * i, "Bus " + (i + 1) + " source:0:20,Amount:1:-63,Destination:2:32");
		}
	}

	public void buildRamp1(Pane aPane) {
		build(aPane, 82, RAMP);
	}

	public void buildRamp2(Pane aPane) {
		build(aPane, 84, RAMP);
	}

	public void buildTracking(Pane aPane) {
		build(aPane, 0, "Input source:76:20,Point 1:77:63,Point 2:78:63,Point 3:79:63,Point 4:80:63,Point 5:81:63");
	}

	public void buildName(Pane aPane) {
		TextField oName = new TextField();
		oName.textProperty().bindBidirectional(patch.nameProperty());
		aPane.getChildren().add(oName);
	}

	/**
	 * Package-visible so a caller can supply its own value source, as the master-parameter dialog
	 * does. Example: Detune:19:-31 gives a slider from -31 to 31 that takes its starting position
	 * from the bound property.
	 */
	void build(Pane aPane, String aRows, IntFunction<IntegerProperty> aValues) {
		for (String oRow : aRows.split(",")) {
			String[] oParts = oRow.split(":");
			int oMax = Integer.parseInt(oParts[2]);
			IntegerProperty oValue = aValues.apply(Integer.parseInt(oParts[1]));
			Slider oSlider = new Slider(Math.min(oMax, 0), Math.abs(oMax), 0);
			oSlider.valueProperty().bindBidirectional(oValue);
			Label oLabel = new Label();
			oLabel.textProperty().bind(oValue.asString());
			aPane.getChildren().add(new HBox(5, new Label(oParts[0]), oSlider, oLabel));
		}
	}

	private void build(Pane aPane, int aBase, String aRows) {
		build(aPane, aRows, anIndex -> patch.valueProperty(aBase + anIndex));
	}
}
