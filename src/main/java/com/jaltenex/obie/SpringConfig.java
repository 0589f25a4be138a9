/*
 * Spring configuration declaring each service and controller as a singleton bean. Because the
 * class is a @Configuration, calls from one @Bean method to another return the context's shared
 * instance rather than a new object. Controllers are plain beans whose @Autowired fields the
 * context fills.
 */
package com.jaltenex.obie;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.obie.midi.MIDI;
import com.jaltenex.obie.patchmanager.PatchManagerController;
import com.jaltenex.obie.service.*;

import org.springframework.context.annotation.*;

@Configuration
public class SpringConfig {

	@Bean
	public PreferencesService preferencesService() {
		return new PreferencesService();
	}

	@Bean
	public UndoManager undoManager() {
		return new UndoManager();
	}

	@Bean
	public MIDI midi() {
		return new MIDI();
	}

	@Bean
	public MainGUIBuilder mainGUIBuilder() {
		return new MainGUIBuilder();
	}

	@Bean
	public SnapshotService snapshotService() {
		return new SnapshotService();
	}

	@Bean
	public MIDIService midiService() {
		MIDIService oMidiService = new MIDIService();
		// Devices named in the stored preferences are opened as soon as the bean is created.
		oMidiService.open(preferencesService().getMidiIn(), preferencesService().getMidiOut());
		return oMidiService;
	}

	@Bean
	public MainController mainController() {
		return new MainController(this);
	}

	@Bean
	public GetpatchController getpatchController() {
		return new GetpatchController();
	}

	@Bean
	public StorePatchController storePatchController() {
		return new StorePatchController();
	}

	@Bean
	public PreferencesController preferencesController() {
		return new PreferencesController();
	}

	@Bean
	public MasterParametersController masterParametersController() {
		return new MasterParametersController();
	}

	@Bean
	public PatchManagerController patchManagerController() {
		return new PatchManagerController();
	}
}
