/*
 * Controls the main editor window. On FXML initialization it creates a single Patch, wires it to
 * the injected MIDI, MIDI service and undo manager, and has the GUI builder fill each section pane
 * from it. Menu handlers act on that one patch: loading it from the buffer, a file or a picked
 * slot, saving, storing, undo and snapshots. They also open dialogs whose controllers come from
 * SpringConfig. The patch reports dirty changes back through dirtyChange, which keeps the window
 * title, the save item and the undo item in step. setStage must run before initialize whenever
 * buffer loading at startup is enabled, and before any handler that sets the title.
 */
package com.jaltenex.obie;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.obie.midi.MIDI;
import com.jaltenex.obie.model.Patch;
import com.jaltenex.obie.model.PatchDirtyListener;
import com.jaltenex.obie.model.Snapshot;
import com.jaltenex.obie.patchmanager.PatchManagerController;
import com.jaltenex.obie.service.PreferencesService;
import com.jaltenex.obie.service.SnapshotService;
import com.jaltenex.obie.service.UndoManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;

public class MainController implements Initializable, PatchDirtyListener {

    private static final Logger LOG = Logger.getLogger(MainController.class.getName());
    @FXML
    private Pane dco1Pane;
    @FXML
    private VBox mixerPane;
    @FXML
    private Pane dco2Pane;
    @FXML
    private Pane env1Pane;
    @FXML
    private Pane env2Pane;
    @FXML
    private Pane env3Pane;
    @FXML
    private Pane vcfPane;
    @FXML
    private Pane mixPane;
    @FXML
    private Pane commonPane;
    @FXML
    private Pane namePane;
    @FXML
    private Pane lfo1Pane;
    @FXML
    private Pane lfo2Pane;
    @FXML
    private Pane matrixPane;
    @FXML
    private Pane ramp1Pane;
    @FXML
    private Pane ramp2Pane;
    @FXML
    private Pane trackingPane;
    @FXML
    private MenuItem saveMenuItem;
    @FXML
    private MenuItem undoMenuItem;
    @FXML
    private Menu snapshotsMenu;
    @FXML
    private VBox leftVBox;
    @FXML
    private VBox rightVBox;

    @FXML
    private AnchorPane mainAnchorPane;

    @FXML
    private ImageView brandImageView;

    /**
     * Window whose title reflects the patch; null until setStage is called.
     */
    private Stage stage;

    private Patch patch;

    /**
     * Last dirty state this controller acted on; dirtyChange compares incoming notifications
     * against it so the title is rewritten only when the state flips.
     */
    private boolean dirty;

    @Autowired
    private PreferencesService preferencesService;

    @Autowired
    private UndoManager undoManager;

    @Autowired
    private MIDI midi;

    @Autowired
    private MainGUIBuilder mainGUIBuilder;

    @Autowired
    private SnapshotService snapshotService;

    @Autowired
    private MIDIService midiService;

    private final SpringConfig springConfig;

    /**
     * The config serves as a factory for the controllers of the picker, store, preferences,
     * master-parameters and patch-manager dialogs.
     */
    public MainController(SpringConfig aConfig) {
        springConfig = aConfig;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Create patch and link it to generator
        patch = new Patch();
        // The patch gets its collaborators before the builder or any load or send call below uses
        // it.
        patch.setMidi(midi);
        patch.setMidiService(midiService);
        patch.setUndoManager(undoManager);
        // The builder must hold the patch before any build call, since every section is built from
        // it.
        mainGUIBuilder.setPatch(patch);

        // Generate gui
        mainGUIBuilder.buildDCO1(dco1Pane);
        mainGUIBuilder.buildMixer(mixerPane);
        mainGUIBuilder.buildDCO2(dco2Pane);
        mainGUIBuilder.buildENV1(env1Pane);
        mainGUIBuilder.buildENV2(env2Pane);
        mainGUIBuilder.buildENV3(env3Pane);
        mainGUIBuilder.buildVCF(vcfPane);
        mainGUIBuilder.buildCommon(commonPane);
        mainGUIBuilder.buildLFO1(lfo1Pane);
        mainGUIBuilder.buildLFO2(lfo2Pane);
        mainGUIBuilder.buildMatrix(matrixPane);
        mainGUIBuilder.buildRamp1(ramp1Pane);
        mainGUIBuilder.buildRamp2(ramp2Pane);
        mainGUIBuilder.buildTracking(trackingPane);
        mainGUIBuilder.buildName(namePane);

        // Other GUI items, not built by the generator
        brandImageView.setImage(new Image("/images/logo.png"));

        // MIDI sending is switched on before the optional startup load below.
        midiService.setMidiSentEnabled(true);
        // When the preference is on, the current buffer is requested and the init patch is the
        // fallback if that request reports failure; stage must already be set at this point.
        if (preferencesService.getLoadBufferAtStartup()) {
            if (!patch.initFromCurrentBuffer()) {
                patch.initFromInit();
            }
            stage.setTitle(patch.getFilename());
        }
        // The listener and undo additions are attached only after the startup load, so changes
        // made by that load are not reported here, and the undo item starts disabled.
        patch.setPatchDirtyListener(this);
        undoManager.setAddEnabled(true);
        undoMenuItem.setDisable(true);

        // The side columns follow the window width; for example, at 1200 px wide they prefer 396
        // px and 384 px.
        leftVBox.prefWidthProperty().bind(mainAnchorPane.widthProperty().multiply(.33));
        rightVBox.prefWidthProperty().bind(mainAnchorPane.widthProperty().multiply(.32));

    }

    @FXML
    public void requestBuffer(ActionEvent event) {
        // The boolean result is ignored here, so the title is refreshed whether or not the request
        // succeeded.
        patch.initFromCurrentBuffer();
        stage.setTitle(patch.getFilename());
    }

    @FXML
    public void sendPatchToEditBuffer(ActionEvent event) {
        patch.sendToEditBuffer();
    }

    /**
     * show() returns immediately, so this method does not wait for the choice; the picker's own ok
     * handler loads and sends the chosen slot later.
     */
    @FXML
    public void requestPatch(ActionEvent event) {
        try {
            FXMLLoader oLoader = new FXMLLoader(this.getClass().getResource("/fxml/getpatch.fxml"));
            GetpatchController oGetpatchController = springConfig.getpatchController();
            oGetpatchController.setPatch(patch);
            oLoader.setController(oGetpatchController);
            Parent root = oLoader.load();
            Stage oStage = new Stage();
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oGetpatchController.setStage(oStage);
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reuses the picker layout with a store controller; the title is set after load() because the
     * label exists only once the loader has injected it.
     */
    @FXML
    public void storeEditBuffer(ActionEvent event) {
        try {
            FXMLLoader oLoader = new FXMLLoader(this.getClass().getResource("/fxml/getpatch.fxml"));
            StorePatchController oStorePatchController = springConfig.storePatchController();
            oStorePatchController.setPatch(patch);
            oLoader.setController(oStorePatchController);
            Parent root = oLoader.load();
            oStorePatchController.setTitle("Choose a place to store the patch");
            Stage oStage = new Stage();
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oStorePatchController.setStage(oStage);
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void allNotesOFF(ActionEvent event) {
        // All-notes-off goes to the MIDI channel currently held in preferences.
        midiService.allNotesOFF(preferencesService.getMidiChannel());
    }

    @FXML
    public void preferences(ActionEvent event) {
        try {
            FXMLLoader oLoader = new FXMLLoader(this.getClass().getResource("/fxml/preferences.fxml"));
            PreferencesController oPreferencesController = springConfig.preferencesController();
            oLoader.setController(oPreferencesController);
            Parent root = oLoader.load();
            Stage oStage = new Stage();
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oPreferencesController.setStage(oStage);
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void newAction(ActionEvent event) {
        // Does nothing if checkSave refuses, for example when the user cancels the save prompt.
        if (!checkSave()) {
            return;
        }
        // The save item is disabled and the title reset for the fresh init patch, which is also
        // pushed to the edit buffer.
        saveMenuItem.setDisable(true);
        patch.initFromInit();
        patch.sendToEditBuffer();
        stage.setTitle("untitled");
    }

    @FXML
    public void save(ActionEvent event) {
        try {
            patch.save();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }


    @FXML
    public void saveAs(ActionEvent event) {
        FileChooser oFileChooser = new FileChooser();
        oFileChooser.setTitle("Save");
        oFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Matrix1000 patch", "*.m1000p"));
        String oPatchesFolder = preferencesService.getPatchesFolder();
        // An empty patches-folder preference leaves the chooser in its default directory.
        if (!oPatchesFolder.isEmpty()) {
            oFileChooser.setInitialDirectory(new File(oPatchesFolder));
        }
        // A null result means the dialog was cancelled, and nothing changes.
        File oFile = oFileChooser.showSaveDialog(getStage());
        if (oFile != null) {
            try {
                patch.save(oFile);
                stage.setTitle(oFile.getName());
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    @FXML
    public void open(ActionEvent event) {
        if (!checkSave()) {
            return;
        }
        FileChooser oFileChooser = new FileChooser();
        oFileChooser.setTitle("Open");
        oFileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Matrix1000 patch", "*.m1000p"));
        String oPatchesFolder = preferencesService.getPatchesFolder();
        if (!oPatchesFolder.isEmpty()) {
            oFileChooser.setInitialDirectory(new File(oPatchesFolder));
        }
        File oFile = oFileChooser.showOpenDialog(stage);
        if (oFile != null) {
            try {
                patch.initFromFile(oFile);
                patch.sendToEditBuffer();
                stage.setTitle(patch.getFilename());
                saveMenuItem.setDisable(true);
                // dirty is synced directly from the loaded patch so that the next dirtyChange
                // compares against the loaded state rather than the previous one.
                dirty = patch.isDirty();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    @FXML
    public void quit(ActionEvent event) {
        // Exits only when checkSave allows it, so Cancel, or a save that leaves the patch dirty,
        // keeps the application running.
        if (checkSave()) {
            Platform.exit();
        }
    }

    @FXML
    private void undo(ActionEvent event) {
        undoManager.undo();
        // After undoing, the item stays enabled only while further steps remain.
        undoMenuItem.setDisable(!undoManager.isUndoPossible());
    }

    @FXML
    private void takeSnapshot(ActionEvent event) {
        // Each snapshot gets its own menu item, and its id is the snapshot id; that id is what the
        // delete branch and clearSnapshots use to find the service entry and the menu items.
        Snapshot oSnapshot = snapshotService.takeSnapshot(patch);
        MenuItem oMenuItem = new MenuItem(oSnapshot.toString());
        oMenuItem.setId(oSnapshot.getId());
        oMenuItem.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                Alert oAlert = new Alert(Alert.AlertType.CONFIRMATION);
                oAlert.setTitle("Snapshot");
                oAlert.setHeaderText(null);
                oAlert.setContentText("What do you want ?");

                ButtonType oApplyButton = new ButtonType("Apply snapshot");
                ButtonType oDeleteButton = new ButtonType("Delete snapshot");
                ButtonType buttonTypeCancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);

                oAlert.getButtonTypes().setAll(oApplyButton, oDeleteButton, buttonTypeCancel);

                // Cancel or closing the alert matches neither branch, so the snapshot stays.
                Optional<ButtonType> oResult = oAlert.showAndWait();
                if (oResult.isPresent() && oResult.get() == oApplyButton) {
                    // Apply snapshot
                    snapshotService.applySnapshot(oSnapshot, patch);
                } else if (oResult.isPresent() && oResult.get() == oDeleteButton) {
                    // Delete snapshot
                    snapshotService.removeSnapshot(oMenuItem.getId());
                    // The item is removed from the menu together with the service entry, so the
                    // two stay in step.
                    snapshotsMenu.getItems().remove(oMenuItem);
                }
            }
        });
        snapshotsMenu.getItems().add(oMenuItem);
    }

    @FXML
    private void clearSnapshots(ActionEvent event) {
        Alert oAlert = new Alert(Alert.AlertType.CONFIRMATION, "Do you want to remove all snapshots ?", ButtonType.YES, ButtonType.CANCEL);
        oAlert.setTitle("Clear snapshots");
        oAlert.setHeaderText(null);
        Optional<ButtonType> oResult = oAlert.showAndWait();
        if (oResult.isPresent() && oResult.get() == ButtonType.YES) {
            snapshotService.clearSnapshots();
            // Only items whose id passes Snapshot.isSnapshotId are removed, so the menu's other
            // entries stay; the matches are collected into a list first, so the menu is not
            // changed while its stream is read.
            Collection<MenuItem> oToRemove = snapshotsMenu.getItems()
                    .stream()
                    .filter(aMenuItem -> Snapshot.isSnapshotId(aMenuItem.getId()))
                    .collect(Collectors.toList());
            snapshotsMenu.getItems().removeAll(oToRemove);
        }
    }

    /**
     * Returns true when the caller may discard the current patch: the patch is clean, or the
     * answer is neither Yes nor Cancel, or Yes led to a save that left it clean. Cancel returns
     * false, and so does a Yes whose save failed or whose chooser was cancelled. Example: a dirty
     * patch with no file, Yes, then the chooser cancelled, gives isDirty() true and a result of
     * false.
     */
    public boolean checkSave() {
        boolean oQuit = true;
        if (patch.isDirty()) {
            Alert oAlert = new Alert(Alert.AlertType.CONFIRMATION, "Do you want to save the patch ?", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            oAlert.setTitle("Save patch");
            oAlert.initOwner(stage);
            oAlert.setHeaderText(null);
            Optional<ButtonType> oResult = oAlert.showAndWait();
            if (oResult.isPresent() && oResult.get() == ButtonType.YES) {
                // A patch with a file saves in place; one without a file goes through the chooser.
                if (patch.hasFile()) {
                    save(null);
                } else {
                    saveAs(null);
                }
                oQuit = !patch.isDirty();
            } else if (oResult.isPresent() && oResult.get() == ButtonType.CANCEL) {
                oQuit = false;
            }
        }
        return oQuit;
    }

    @FXML
    public void about(ActionEvent event) {
        try {
            // No controller is set on this loader, unlike the other dialogs.
            FXMLLoader oLoader = new FXMLLoader(this.getClass().getResource("/fxml/about.fxml"));
            Parent root = oLoader.load();
            Stage oStage = new Stage();
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void masterParameters(ActionEvent event) {
        try {
            // Same pattern as the other dialogs: the controller comes from the config and receives
            // its stage so it can close itself.
            MasterParametersController oController = springConfig.masterParametersController();
            FXMLLoader oLoader = new FXMLLoader(this.getClass().getResource("/fxml/MasterParameters.fxml"));
            oLoader.setController(oController);
            Parent root = oLoader.load();
            Stage oStage = new Stage();
            oController.setStage(oStage);
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void PatchManager(ActionEvent event) {
        try {
            PatchManagerController oController = springConfig.patchManagerController();
            FXMLLoader oLoader = new FXMLLoader(this.getClass().getResource("/fxml/patchmanager.fxml"));
            oLoader.setController(oController);
            Parent root = oLoader.load();
            Stage oStage = new Stage();
            oController.setStage(oStage);
            // Unlike the other dialogs this window is not modal, so the main window stays usable
            // while it is open.
            oStage.initModality(Modality.NONE);
            oStage.setScene(new Scene(root));
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage aStage) {
        this.stage = aStage;

    }

    @Override
    public void dirtyChange(boolean aDirty) {
        // Acts only on a change; for example, a file named bass.m1000p turning dirty shows
        // "bass.m1000p *", and turning clean shows the name alone.
        if (dirty != aDirty) {
            String oSuffix = aDirty ? " *" : "";
            stage.setTitle(patch.getFilename() + oSuffix);
            dirty = aDirty;
            // The save item is toggled only for patches that have a file, so a never-saved patch
            // keeps the item in whatever state it had.
            if (patch.hasFile()) {
                saveMenuItem.setDisable(!dirty);
            }
        }
        // Refreshed on every notification, even when dirtiness did not change, so each edit
        // updates the undo item.
        undoMenuItem.setDisable(!undoManager.isUndoPossible());
    }
}
