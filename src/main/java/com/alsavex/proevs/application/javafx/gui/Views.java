/*
 * Lists the FXML views with paths relative to ViewLoader's package; getRoot names MAIN_VIEW as the
 * view ViewLoader.loadRoot opens.
 */
package com.alsavex.proevs.application.javafx.gui;

public enum Views {
  //The main Views
  MAIN_VIEW("main/MainGui.fxml"),
  LOADING_SCREEN("main/LoadingScreen.fxml");

  private final String filePath;

  Views(final String filePath) {
    this.filePath = filePath;
  }

  public String getFilePath() {
    return filePath;
  }

  //Getting Default View
  public static Views getRoot() {
    return Views.MAIN_VIEW;
  }
}
