package com.alsavex.proevs.application.javafx.gui.customdialogs;

import javafx.scene.control.Alert;

public final class CustomAlert {

    private CustomAlert() {
    }

    // Shows an error alert and waits until the user closes it
    public static void showError(String title, String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR, message);
        alert.setTitle(title);
        alert.setHeaderText(title);
        alert.setResizable(true);
        alert.showAndWait();
    }
}
