package com.alsavex.proevs.application.javafx.gui;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ViewLoaderTest {
    @Test
    void loadRootGivesTheMaximisedMainWindowWithItsController() throws Exception {
        Stage stage = FxTestSupport.onFx(ViewLoader::loadRoot);

        assertEquals("ProEVS", stage.getTitle());
        assertTrue(stage.isMaximized());
        assertInstanceOf(MainGuiController.class, ViewLoader.getLastControllerCreated());
    }
}
