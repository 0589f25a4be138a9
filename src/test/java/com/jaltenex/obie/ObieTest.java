/*
 * Integration tests that run the real Spring configuration and FXML screens against the device the
 * Matrix1000 provider supplies, with preferences kept under target. One static Patch, wired to the
 * same MIDI beans as the screens, and the device's stored patches carry over between tests.
 */
package com.jaltenex.obie;

import static org.junit.Assert.*;

import com.jaltenex.obie.model.Patch;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.*;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.*;
import javafx.scene.layout.*;
import javafx.stage.Stage;

import org.junit.*;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ObieTest {

	private static SpringConfig config;
	private static Map<String, Object> main;
	private static Patch patch = new Patch();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.util.prefs.userRoot", "target");
		Platform.startup(() -> {
		});
		// Asking for SpringConfig returns the context's proxied instance, so its bean methods
		// below give the shared singletons.
		config = new AnnotationConfigApplicationContext(SpringConfig.class).getBean(SpringConfig.class);
		config.midiService().open("Matrix-1000 stand-in", "Matrix-1000 stand-in");
		config.mainController().setStage(fx(Stage::new));
		main = load("main.fxml", config.mainController());
		patch.setMidi(config.midi());
		patch.setMidiService(config.midiService());
		patch.setUndoManager(config.undoManager());
	}

	/**
	 * Runs a job on the JavaFX thread and waits; failures come back as ExecutionException.
	 */
	private static <T> T fx(Callable<T> aJob) throws Exception {
		FutureTask<T> oTask = new FutureTask<>(aJob);
		Platform.runLater(oTask);
		return oTask.get();
	}

	private static Map<String, Object> load(String aName, Object aController) throws Exception {
		FXMLLoader oLoader = new FXMLLoader(ObieTest.class.getResource("/fxml/" + aName));
		oLoader.setController(aController);
		oLoader.load();
		return oLoader.getNamespace();
	}

	/**
	 * The first child of a built panel is a row of label, slider and value label, so child 1 is
	 * the slider.
	 */
	private static Slider slider(Object aPane) {
		return (Slider) ((Pane) ((Pane) aPane).getChildren().get(0)).getChildren().get(1);
	}

	@Test
	public void mainWindowAndPatchJobsWork() throws Exception {
		assertEquals(30, ((Pane) main.get("matrixPane")).getChildren().size());
		slider(main.get("vcfPane")).setValue(100);
		assertEquals("untitled *", config.mainController().getStage().getTitle());
		patch.initFromPatch(1, 7);
		patch.valueProperty(19).set(-31);
		patch.valueProperty(19).set(5);
		// Undo restores -31 and sends the patch again, so reading the edit buffer back expects
		// -31.
		config.undoManager().undo();
		patch.initFromCurrentBuffer();
		assertEquals(-31, patch.valueProperty(19).get());
		// Stores into bank 0 slot 3 the buffer loaded from bank 1 patch 7, whose stored name is
		// B1P07.
		patch.store(0, 3);
		patch.initFromPatch(0, 3);
		assertEquals("B1P07", patch.nameProperty().get());
		var oData = patch.getData();
		var oSnapshot = config.snapshotService().takeSnapshot(patch);
		patch.valueProperty(26).set(1);
		config.snapshotService().applySnapshot(oSnapshot, patch);
		assertArrayEquals(oData, patch.getData());
	}

	@Test
	public void filesAndDialogsWork() throws Exception {
		var oFolder = Files.createTempDirectory("patches");
		var oFile = oFolder.resolve("a.m1000p").toFile();
		var oData = patch.getData();
		patch.save(oFile);
		patch.valueProperty(8).set(3);
		patch.initFromFile(oFile);
		assertArrayEquals(oData, patch.getData());
		config.preferencesService().setPatchesFolder(oFolder.toString());
		var oManager = config.patchManagerController();
		((ListView<?>) load("patchmanager.fxml", oManager).get("files")).getSelectionModel().selectFirst();
		// Sends the saved file and stores it at the dialog's default choice; reading bank 0 patch
		// 0 back expects the file's bytes.
		oManager.store(null);
		patch.initFromPatch(0, 0);
		assertArrayEquals(oData, patch.getData());
		load("getpatch.fxml", config.storePatchController());
		load("preferences.fxml", config.preferencesController());
		load("about.fxml", null);
		var oMaster = config.masterParametersController();
		// The first master row is vibrato speed, data index 0; after OK a freshly loaded dialog
		// requests it again and expects 42.
		slider(load("MasterParameters.fxml", oMaster).get("parametersPane")).setValue(42);
		oMaster.setStage(config.mainController().getStage());
		fx(Executors.callable(() -> oMaster.ok(null)));
		assertEquals(42, slider(load("MasterParameters.fxml", oMaster).get("parametersPane")).getValue(), 0);
	}
}
