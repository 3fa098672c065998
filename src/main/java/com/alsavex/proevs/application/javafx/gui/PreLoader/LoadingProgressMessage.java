package com.alsavex.proevs.application.javafx.gui.PreLoader;

import javafx.application.Preloader;

public class LoadingProgressMessage implements Preloader.PreloaderNotification {

    private final boolean isDone;
    private final String message;

    public LoadingProgressMessage(boolean isDone, String message) {
        this.isDone = isDone;
        this.message = message;
    }

    public boolean isDone() {
        return isDone;
    }

    public String getMessage() {
        return message;
    }
}
