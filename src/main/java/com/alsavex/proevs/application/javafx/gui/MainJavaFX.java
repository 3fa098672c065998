/*
 * Boots the JavaFX application: main registers JavaFxPreLoader and launches, then start builds the
 * service context, applies the configured locale, verifies the license and either opens the main
 * window or exits. Progress messages go to the preloader along the way. Each failing stage exits
 * with its own status: 1 for context setup, 2 for a rejected license, 3 for a launch failure.
 */
package com.alsavex.proevs.application.javafx.gui;

import com.alsavex.prodevcologger.ProdevcoLogger;
import com.alsavex.proevs.application.context.ProEVSContext;
import com.alsavex.proevs.application.context.ServiceLocator;
import com.alsavex.proevs.application.javafx.gui.PreLoader.JavaFxPreLoader;
import com.alsavex.proevs.application.javafx.gui.PreLoader.LoadingProgressMessage;
import com.alsavex.proevs.application.javafx.gui.customdialogs.CustomAlert;
import com.alsavex.proevs.application.javafx.gui.customdialogs.CustomLicenseDialog;
import com.alsavex.proevs.application.javafx.gui.customdialogs.UpdateDialog;
import com.alsavex.proevs.application.license.LicenseVerificationResult;
import com.alsavex.proevs.application.localization.Localization;
import com.alsavex.proevs.application.options.ProEVSOptions;

import java.util.Locale;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.swing.JOptionPane;

public class MainJavaFX extends Application {
  private static MainGuiController mainController;
  private static Stage mainStage;
  private static Locale localLanguage;
  private static ProEVSOptions proEVSOptions;

  @Override
  public void start(Stage primaryStage) throws Exception {
    // initiate a new ProEvsContext instance
    try {
      // Must run first, because it registers the ProEVSOptions that the next line resolves and
      // setLocale reads.
      new ProEVSContext().apply();
      proEVSOptions = ServiceLocator.locate().resolve(ProEVSOptions.class);
      setLocale();
    } catch (Exception e) {
      ProdevcoLogger.getInstance().logError(MainJavaFX.class.getName(), e);
      CustomAlert.showError(Localization.ERROR_MESSAGE.get("Error"),e.getMessage());
      System.exit(1);
    }

    // check the License
    updateLoadingNotification(false, "Verifying License");
    CustomLicenseDialog licenseDialog = new CustomLicenseDialog("Sample Vendor");
    LicenseVerificationResult licenseResult = licenseDialog.verifyLicense();
    if (licenseResult.valid()) {
      // Registered only for a valid license, so later code can resolve it from the ServiceLocator.
      ServiceLocator.locate().register(LicenseVerificationResult.class, licenseResult);

      updateLoadingNotification(false, "Starting main App");
      // assign attributes to the main stage & showing it
      Stage stage = ViewLoader.loadRoot();
      stage.getIcons().add(new Image(getClass().getResource("img/P_Prodevco.png").toString()));
      stage.setMinWidth(800.0);
      stage.setMinHeight(600.0);
      // Must be read right after loadRoot, since any later loadView call replaces the loader this
      // controller comes from.
      mainController = ViewLoader.getLastControllerCreated();// get the last loaded controller ...
      mainStage = stage;
      mainController.init(this);
      mainStage.show();
      UpdateDialog.show(mainStage, licenseResult);
      // The preloader is told loading is done only after the main stage is shown.
      updateLoadingNotification(true, "Loading Completed");

      //todo get features from license result
      licenseResult.features();
    } else {
      String licenseMessage = Localization.ERROR_MESSAGE.get("NO_LICENSE_MESSAGE");
      // The reason is appended only when it is non-null and not blank.
      if (licenseResult.reason() != null && !licenseResult.reason().isBlank()) {
        licenseMessage += "\n\nDetails: " + licenseResult.reason();
      }
      CustomAlert.showError(Localization.ERROR_MESSAGE.get("NO_LICENSE_TITLE"),licenseMessage);
      Platform.exit();
      System.exit(2);
    }
  }

  private static void setLocale() {
    try {
      // Uses the language from options; on failure it falls back to the user.language system
      // property, which, unlike this path, is not set as the default locale.
      localLanguage = Locale.of(proEVSOptions.getLanguage());

      Locale.setDefault(localLanguage);
    } catch (Exception exception) {
      ProdevcoLogger.getInstance().logError(MainGuiController.class.getName(), exception);

      localLanguage = Locale.of(System.getProperty("user.language"));

      ProdevcoLogger.getInstance().logDebug(MainGuiController.class.getName(), "Using the system default language " + localLanguage);
    }

    // Each Localization constant reloads its resources after the locale is chosen, in both the
    // normal and fallback cases.
    for (Localization localization : Localization.values()) {
      localization.updateLocale();
    }
  }

  public static void main(String[] args) {
    // The preloader property must be set before launch for the JavaFX launcher to pick it up.
    try {
      //set the javafx loadscreen instance
      System.setProperty("javafx.preloader", JavaFxPreLoader.class.getName());//to set the splash screen class while loading

      //start the javafx application
      launch(MainJavaFX.class, args);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      System.exit(3);
    }
  }

  public static Stage getStage(){
    return mainStage;
  }

  public void updateLoadingNotification(boolean isDone, String loadingMessage) {
    notifyPreloader(new LoadingProgressMessage(isDone, loadingMessage));
    // Requests a pulse so the preloader can render the new message while start is still running.
    Platform.requestNextPulse();
  }
}
