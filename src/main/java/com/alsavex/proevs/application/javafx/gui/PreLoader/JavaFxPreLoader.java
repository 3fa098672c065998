/*
 * Shows a small undecorated, non-resizable splash window while the JavaFX application starts, and
 * writes progress messages from the application into it. start loads the loading-screen view,
 * keeps the controller that the view loader created for it, and then shows the stage.
 * handleApplicationNotification uses that controller, so it depends on start having finished. A
 * notification marked done hides the window.
 */
package com.alsavex.proevs.application.javafx.gui.PreLoader;

import com.alsavex.prodevcologger.ProdevcoLogger;
import com.alsavex.proevs.application.javafx.gui.ViewLoader;
import com.alsavex.proevs.application.javafx.gui.Views;
import com.alsavex.proevs.application.localization.Localization;

import javafx.application.Preloader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class JavaFxPreLoader extends Preloader {

    private Stage stage;
    private PreLoaderController controller;

    @Override
    public void start(Stage primaryStage) throws Exception {
        try {
            this.stage = primaryStage;
            initWindow();
            this.stage.getIcons().add(new Image(ViewLoader.class.getResource("img/P_Prodevco.png").toString()));

            Parent layout = ViewLoader.loadView(Views.LOADING_SCREEN, Localization.GUI);
            this.stage.setScene(new Scene(layout));

            // JavaFX accepts initStyle only before a stage is first shown, so this must stay ahead
            // of show().
            this.stage.initStyle(StageStyle.UNDECORATED);
            // This must come right after loadView, because a later loadView call would replace the
            // last-created controller with a different one.
            this.controller = ViewLoader.getLastControllerCreated();

            this.stage.show();
        } catch (Throwable t) {
            System.err.println("ProEVS preloader startup failed:");
            t.printStackTrace(System.err);

            if (t instanceof Exception e) {
                throw e;
            }
            if (t instanceof Error e) {
                throw e;
            }
            throw new RuntimeException(t);
        }
    }

    // Initialize the preloader window
    private void initWindow() {
        this.stage.setResizable(false);
        this.stage.setMinWidth(200);
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification progressNotification) {
        // Any other notification type is ignored.
        if (progressNotification instanceof LoadingProgressMessage progressMessage) {
            this.controller.setStatusMessage(progressMessage.getMessage());
            ProdevcoLogger.getInstance().logDebug(JavaFxPreLoader.class.getName(),progressMessage.getMessage());
            if (progressMessage.isDone()) stage.hide();
        }
    }
}
