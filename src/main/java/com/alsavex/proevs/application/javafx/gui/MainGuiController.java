/*
 * Controller for the main FXML view; initialize attaches one listener to the split pane's width,
 * height and divider positions, so every resize or divider drag calls handleSplitResize.
 */
package com.alsavex.proevs.application.javafx.gui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.GridPane;

@SuppressWarnings("FieldCanBeLocal")
public class MainGuiController implements Initializable {
  @FXML
  private GridPane mainPane;
  @FXML
  private SplitPane mainSplit;

  @Override
  public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
    InvalidationListener onResize = obs -> handleSplitResize();

    mainSplit.widthProperty().addListener(onResize);
    mainSplit.heightProperty().addListener(onResize);

    // Only dividers present when initialize runs get the listener; dividers added later are not
    // observed.
    for (SplitPane.Divider d : mainSplit.getDividers()) {
      d.positionProperty().addListener(onResize);
    }
  }

  @SuppressWarnings("EmptyMethod")
  private void handleSplitResize() {
    // method trigger on resize
  }

  public void init(MainJavaFX mainJavaFX) {
    // method when called start the first Init
  }
}
