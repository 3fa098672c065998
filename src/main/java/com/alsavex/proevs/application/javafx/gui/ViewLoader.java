/*
 * Loads FXML views by path relative to this class and keeps the most recent FXMLLoader in a static
 * field, so getLastControllerCreated returns the controller of whichever view loaded last.
 */
package com.alsavex.proevs.application.javafx.gui;

import com.alsavex.proevs.application.localization.Localization;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class ViewLoader {
  private static FXMLLoader lastLoader;

  private ViewLoader() {
  }

  public static Stage loadRoot() {
    Parent root = loadView(Views.getRoot());

    Stage stage = createStage(root);

    stage.setTitle("ProEVS");

    setFullScreen(stage);

    return stage;
  }

  public static <T> T loadView(Views view) {
    try {
      // The loader is stored before loading, so even a failed load replaces the previous one.
      lastLoader = new FXMLLoader(ViewLoader.class.getResource(view.getFilePath()));

      return lastLoader.load();
    } catch (Exception e) {
      // Any load failure, including a missing resource, is rethrown unchecked.
      throw new IllegalArgumentException(e);
    }
  }

  public static <T> T loadView(Views view, Localization localization) {
    try {
      lastLoader = new FXMLLoader(ViewLoader.class.getResource(view.getFilePath()));

      lastLoader.setResources(localization.getBundle());

      return lastLoader.load();
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static Stage createStage(Parent parent) {
    Stage stage = new Stage();
    stage.setScene(new Scene(parent));

    return stage;
  }

  private static void setFullScreen(Stage stage) {
    // Maximizes the window rather than entering JavaFX full-screen mode.
    stage.setMaximized(true);
  }

  public static <T> T getLastControllerCreated(){
    return lastLoader.getController();
  }
}
