package com.alsavex.proevs.application.javafx.gui;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

// Starts the JavaFX toolkit once for all tests and runs code on its thread
public final class FxTestSupport {
    private static boolean started;

    private FxTestSupport() {
    }

    public static synchronized <T> T onFx(Callable<T> action) throws Exception {
        if (!started) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            started = true;
        }
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }
}
