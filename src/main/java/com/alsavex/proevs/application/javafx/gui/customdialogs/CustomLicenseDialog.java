/*
 * Returns a verified license, checking the stored license first and otherwise asking the user to
 * pick a JSON license file. A picked file that passes verification is handed to LicenseStore and
 * its result is returned. Cancelling the chooser, or failing to store the file, gives an invalid
 * result with a reason.
 */
package com.alsavex.proevs.application.javafx.gui.customdialogs;

import com.alsavex.proevs.application.license.LicenseStore;
import com.alsavex.proevs.application.license.LicenseVerificationResult;
import com.alsavex.proevs.application.license.LicenseVerifier;
import com.alsavex.proevs.application.localization.Localization;

import java.io.File;

import javafx.stage.FileChooser;

public class CustomLicenseDialog {

    private final String productName;

    public CustomLicenseDialog(String productName) {
        this.productName = productName;
    }

    public LicenseVerificationResult verifyLicense() {
        LicenseVerifier licenseVerifier = new LicenseVerifier();
        LicenseVerificationResult storedLicense = licenseVerifier.verify(LicenseStore.getLicensePath());
        // A valid stored license returns at once, so no chooser is shown.
        if (storedLicense.valid()) return storedLicense;

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Select " + productName + " License");
        fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("License files (*.json)", "*.json")
        );

        // Only three things end this loop: the user cancels, a file verifies and is stored, or
        // storing fails. Each invalid pick shows an error alert and then opens the chooser again.
        while (true) {
            // The null owner means the chooser is not tied to any window.
            File selectedLicense = fileChooser.showOpenDialog(null);
            if (selectedLicense == null) {
                return LicenseVerificationResult.invalid("No license was selected");
            }

            LicenseVerificationResult selectedResult = licenseVerifier.verify(selectedLicense.toPath());
            if (selectedResult.valid()) {
                try {
                    LicenseStore.storeVerifiedLicense(selectedLicense.toPath());
                    return selectedResult;
                } catch (Exception e) {
                    return LicenseVerificationResult.invalid("Unable to save the license");
                }
            }

            String detailedMessage = Localization.ERROR_MESSAGE.get("NO_LICENSE_MESSAGE")
                    + "\n\nVerification details: " + selectedResult.reason()
                    + "\n\nPlease select a license issued for this product and version. "
                    + "If the problem continues, contact Acme Software and provide the "
                    + "verification details above.";
            CustomAlert.showError(Localization.ERROR_MESSAGE.get("NO_LICENSE_TITLE"), detailedMessage);
        }
    }

}
