/*
 * Entry point delegating to MainJavaFX.main, which launches the JavaFX application.
 */
package com.alsavex.proevs.application.javafx.gui;

public class Main {
    public static void main(String[] args){
        MainJavaFX.main(args);
    }
}
