package com.alsavex.proevs.application.javafx.gui.customdialogs;

import com.alsavex.proevs.application.download.TestDownloadsApi;
import com.alsavex.proevs.application.javafx.gui.FxTestSupport;
import com.alsavex.proevs.application.license.LicenseVerificationResult;

import java.util.Set;

import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class UpdateDialogTest {
    @Test
    void showsAnUpdateThatTheLicenseCovers() throws Exception {
        try (TestDownloadsApi api = new TestDownloadsApi()) {
            api.answer(200, """
                    [{"id":"r2","version":"1.1.0","fileName":"ProEVS-1.1.0.exe","releaseNotes":"Fixes",
                      "publishedAt":"2026-01-02T10:00:00Z","downloadUrl":"u"}]
                    """);
            LicenseVerificationResult license =
                    LicenseVerificationResult.accepted(Set.of(), "2099-01-01", "9.0", "license");
            Label status = FxTestSupport.onFx(() -> {
                UpdateDialog.show(null, license);
                DialogPane pane = (DialogPane) Window.getWindows().stream()
                        .filter(window -> "ProEVS Updates".equals(((Stage) window).getTitle()))
                        .findFirst().orElseThrow().getScene().getRoot();
                return (Label) ((GridPane) pane.getContent()).getChildren().get(2);
            });

            for (int i = 0; i < 100 && status.getText().startsWith("Contacting"); i++) {
                Thread.sleep(100);
            }
            assertEquals("Update available: ProEVS-1.1.0.exe", status.getText());
        }
    }
}
