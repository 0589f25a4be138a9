/*
 * JavaFX entry point: builds the Spring context, loads main.fxml with the context's MainController
 * as its controller, and cancels a window close whenever checkSave returns false.
 */
package com.jaltenex.obie;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Obie extends Application {

	@Override
	public void start(Stage aStage) throws Exception {
		MainController oController = new AnnotationConfigApplicationContext(SpringConfig.class).getBean(MainController.class);
		oController.setStage(aStage);
		FXMLLoader oLoader = new FXMLLoader(getClass().getResource("/fxml/main.fxml"));
		oLoader.setController(oController);
		aStage.setScene(new Scene(oLoader.load()));
		aStage.setOnCloseRequest(anEvent -> {
			if (!oController.checkSave()) {
				// Consuming the request keeps the window open.
				anEvent.consume();
			}
		});
		aStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
