package com.alsavex.proevs.application.javafx.gui.PreLoader;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class PreLoaderController implements Initializable {

    @FXML
    Label loadingMessage;
    @FXML
    ProgressIndicator progressIndicator;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Set the progress indicator to be indeterminate
        progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
    }

    public String getStatusMessage() {
        return statusMessageProperty().getValue();
    }

    public void setStatusMessage(String value) {
        statusMessageProperty().set(value);
    }

    public StringProperty statusMessageProperty() {
        return loadingMessage.textProperty();
    }

    /**
     * Method for updating the displayed message
     * for the user to see loading progress
     *
     * @param text - message to be displayed
     */
    public void updateLabel(String text) {
        loadingMessage.setText(text);
    }
}
