package com.alsavex.proevs.application.javafx.gui.PreLoader;

import com.alsavex.proevs.application.javafx.gui.FxTestSupport;

import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaFxPreLoaderTest {
    @Test
    void splashShowsEachNotificationAndHidesWhenDone() throws Exception {
        JavaFxPreLoader preLoader = new JavaFxPreLoader();
        Stage stage = FxTestSupport.onFx(() -> {
            Stage splash = new Stage();
            preLoader.start(splash);
            return splash;
        });
        Label message = (Label) stage.getScene().lookup("#loadingMessage");
        assertEquals("Loading...", message.getText());

        FxTestSupport.onFx(() -> {
            preLoader.handleApplicationNotification(new LoadingProgressMessage(false, "Verifying License"));
            return null;
        });
        assertEquals("Verifying License", message.getText());
        assertTrue(stage.isShowing());

        FxTestSupport.onFx(() -> {
            preLoader.handleApplicationNotification(new LoadingProgressMessage(true, "Loading Completed"));
            return null;
        });
        assertEquals("Loading Completed", message.getText());
        assertFalse(stage.isShowing());
    }
}
