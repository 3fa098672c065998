/*
 * Builds a non-modal dialog that checks for newer releases on a background thread and can launch
 * an external updater. The check records two releases: the latest published one, and the latest
 * one the license allows. Its success handler fills the labels and enables the action button only
 * for a reinstall or an allowed update. Pressing the button rebuilds the same choice from the
 * check result. It then downloads the updater next to the located executable, starts it with the
 * license and location arguments, and exits the application once the process has started.
 */
package com.alsavex.proevs.application.javafx.gui.customdialogs;

import com.alsavex.proevs.application.download.DownloadRelease;
import com.alsavex.proevs.application.download.DownloadService;
import com.alsavex.proevs.application.license.LicenseStore;
import com.alsavex.proevs.application.license.LicenseVerificationResult;
import com.alsavex.proevs.application.version.PropertiesVersion;
import com.alsavex.proevs.application.version.VersionComparator;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

public final class UpdateDialog {

    /**
     * Holds static methods only and is never instantiated.
     */
    private UpdateDialog() {
    }

    public static void show(Window owner, LicenseVerificationResult license) {
        Dialog<Void> dialog = new Dialog<>();
        dialog.setTitle("ProEVS Updates");
        dialog.setHeaderText("Available version");
        dialog.initOwner(owner);
        dialog.setResizable(true);

        ButtonType actionButtonType = new ButtonType("Update", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(actionButtonType, ButtonType.CLOSE);
        dialog.getDialogPane().setPrefWidth(640);
        dialog.getDialogPane().setMinWidth(480);

        Button actionButton = (Button) dialog.getDialogPane().lookupButton(actionButtonType);
        // The button stays disabled until the check enables it for a reinstall or an allowed
        // update.
        actionButton.setDisable(true);

        Label currentVersion = new Label("Current version: " + PropertiesVersion.getVersion());
        Label latestVersion = new Label("Latest available version: Checking...");
        Label status = new Label("Contacting the downloads service...");
        TextArea releaseNotes = new TextArea();
        releaseNotes.setEditable(false);
        releaseNotes.setWrapText(true);
        releaseNotes.setPrefWidth(600);
        releaseNotes.setPrefRowCount(5);
        // Hidden and unmanaged, so the empty notes area takes no layout space until notes arrive.
        releaseNotes.setVisible(false);
        releaseNotes.setManaged(false);

        GridPane content = new GridPane();
        content.setHgap(12);
        content.setVgap(10);
        content.setPadding(new Insets(12));
        content.add(currentVersion, 0, 0);
        content.add(latestVersion, 0, 1);
        content.add(status, 0, 2);
        content.add(releaseNotes, 0, 3);
        dialog.getDialogPane().setContent(content);

        // call runs on the background thread, while the succeeded and failed handlers run on the
        // JavaFX thread, where the controls may be changed.
        Task<UpdateCheck> checkTask = new Task<>() {
            @Override
            protected UpdateCheck call() throws Exception {
                DownloadService service = new DownloadService();
                List<DownloadRelease> releases = service.getReleases();
                String currentVersion = PropertiesVersion.getVersion();
                return new UpdateCheck(service.findLatestRelease(releases, currentVersion),
                        service.findLatestEligibleRelease(releases, currentVersion, license));
            }
        };

        checkTask.setOnSucceeded(event -> {
            UpdateCheck update = checkTask.getValue();
            DownloadRelease latest = update.latestPublished();
            DownloadRelease latestEligible = update.latestEligible();
            if (latest == null) {
                latestVersion.setText("Latest available version: None");
                status.setText("The downloads service did not return any releases.");
                return;
            }

            latestVersion.setText("Latest available version: " + latest.version());
            // The sign picks the case. For example, a latest version of 2.1 against an installed
            // 2.0 gives a positive result, so the code goes on to the license check. Equal
            // versions offer a reinstall, and a negative result means the installed build is
            // newer.
            int latestVersionComparison = VersionComparator.compare(latest.version(), PropertiesVersion.getVersion());
            if (latestVersionComparison == 0) {
                // A reinstall targets a release ID and a license ID, so it is offered only when
                // both are present.
                if (latest.releaseId().isBlank() || license.licenseId().isBlank()) {
                    status.setText("You are running the latest published version. Reinstall is unavailable because the release or license ID is missing.");
                    return;
                }
                actionButton.setText("Reinstall");
                actionButton.setDisable(false);
                status.setText("You are running the latest published version. Reinstall it if the application files need to be repaired.");
                return;
            }
            if (latestVersionComparison < 0) {
                status.setText("The installed version is newer than the latest published version.");
                return;
            }
            // A null value means the license does not cover the newer release, so the message
            // shows its upgrade limits.
            if (latestEligible == null) {
                status.setText("Version " + latest.version() + " is available, but this license does not include that update. "
                        + "Upgrades are allowed through version " + license.entitledUpgradesTillVersion()
                        + " and " + license.entitledUpgradesTillDate() + ".");
                return;
            }
            actionButton.setText("Update");
            actionButton.setDisable(false);
            status.setText("Update available: " + latestEligible.fileName());
            if (!latestEligible.releaseNotes().isBlank()) {
                releaseNotes.setText(latestEligible.releaseNotes());
                releaseNotes.setVisible(true);
                releaseNotes.setManaged(true);
                // grow the shown dialog so the notes don't push the buttons out of sight
                dialog.getDialogPane().getScene().getWindow().sizeToScene();
            }
        });
        checkTask.setOnFailed(event -> {
            latestVersion.setText("Latest available version: Unavailable");
            status.setText("Could not check for updates: " + checkTask.getException().getMessage());
        });
        // An event filter runs before the dialog's own handling of the button, which would close
        // the dialog. Returning early without consuming lets the dialog close. Consuming keeps it
        // open so it can show the updater progress.
        actionButton.addEventFilter(ActionEvent.ACTION, event -> {
            UpdateCheck update = checkTask.getValue();
            if (update == null) {
                return;
            }
            // This is the same comparison the success handler used, so it picks the release the
            // button was enabled for.
            boolean reinstall = VersionComparator.compare(update.latestPublished().version(), PropertiesVersion.getVersion()) == 0;
            DownloadRelease release = reinstall ? update.latestPublished() : update.latestEligible();
            if (release == null) {
                return;
            }
            // This repeats the ID check as a guard, since the reinstall arguments need both IDs.
            if (reinstall && (release.releaseId().isBlank() || license.licenseId().isBlank())) {
                CustomAlert.showError("Unable to start reinstall",
                        "The release or license ID is missing, so the updater cannot target this release.");
                return;
            }
            event.consume();
            actionButton.setDisable(true);
            status.setText(reinstall ? "Preparing reinstall..." : "Preparing update...");

            Task<Void> applyTask = new Task<>() {
                @Override
                protected Void call() throws Exception {
                    // getCurrentExecutable may throw, and the task's failed handler shows that
                    // message and enables the button again.
                    Path executable = getCurrentExecutable();
                    Path applicationDirectory = executable.getParent();
                    Path updater = applicationDirectory.resolve("ProEVS.Updater.exe");
                    DownloadService service = new DownloadService();
                    service.downloadUpdater(updater);

                    // A plain update passes only the license path and the executable location. A
                    // reinstall adds the release and license IDs.
                    List<String> command = new ArrayList<>(List.of(updater.toString(), "update",
                            "--license", LicenseStore.getLicensePath().toAbsolutePath().normalize().toString(),
                            "--location", executable.toString(), "--quiet"));
                    if (reinstall) {
                        command.add("--release-id");
                        command.add(release.releaseId());
                        command.add("--license-id");
                        command.add(license.licenseId());
                    }
                    // The updater is started and not waited for, so success here means only that
                    // the process launched.
                    new ProcessBuilder(command).directory(applicationDirectory.toFile()).start();
                    return null;
                }
            };
            // Once the updater is running, both the JavaFX platform and the JVM are shut down.
            applyTask.setOnSucceeded(done -> {
                Platform.exit();
                System.exit(0);
            });
            applyTask.setOnFailed(failed -> {
                actionButton.setDisable(false);
                status.setText("Could not start the updater: " + applyTask.getException().getMessage());
            });
            Thread applyThread = new Thread(applyTask, "proevs-update-launch");
            // As daemon threads, the check and launch threads do not keep the JVM alive if the
            // application closes.
            applyThread.setDaemon(true);
            applyThread.start();
        });

        Thread updateThread = new Thread(checkTask, "proevs-update-check");
        updateThread.setDaemon(true);
        updateThread.start();

        dialog.show();
    }

    /**
     * Tries four sources in order and returns the first path that isProEvsExecutable accepts: the
     * license file's directory, the executable named by a system property, the directory holding
     * this class's code source, and then the command of the current process and each of its
     * ancestors. If all of them fail, it throws an IOException.
     */
    private static Path getCurrentExecutable() throws IOException {
        Path licensePath = LicenseStore.getLicensePath().toAbsolutePath().normalize();
        Path licenseDirectory = licensePath.getParent();
        if (licenseDirectory != null) {
            Path executable = licenseDirectory.resolve("ProEVS.exe");
            if (isProEvsExecutable(executable)) {
                return executable;
            }
        }

        String launch4jExecutable = System.getProperty("launch4j.executable", "").trim();
        if (!launch4jExecutable.isEmpty()) {
            Path executable = Path.of(launch4jExecutable).toAbsolutePath().normalize();
            if (isProEvsExecutable(executable)) {
                return executable;
            }
        }

        try {
            Path codeSource = Path.of(UpdateDialog.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .toAbsolutePath().normalize();
            // The code source can be a classes directory or a JAR file, and for a JAR file its
            // parent directory is searched.
            Path applicationDirectory = Files.isDirectory(codeSource) ? codeSource : codeSource.getParent();
            if (applicationDirectory != null) {
                Path executable = applicationDirectory.resolve("ProEVS.exe");
                if (isProEvsExecutable(executable)) {
                    return executable;
                }
            }
        } catch (URISyntaxException ignored) {
            // Fall through to the process-based lookup below.
        }

        // The walk follows parent processes until no parent is reported. Processes whose command
        // is not known are skipped.
        for (ProcessHandle process = ProcessHandle.current(); process != null; process = process.parent().orElse(null)) {
            String command = process.info().command().orElse("");
            if (!command.isBlank()) {
                Path executable = Path.of(command).toAbsolutePath().normalize();
                if (isProEvsExecutable(executable)) {
                    return executable;
                }
            }
        }

        throw new IOException("The ProEVS.exe location could not be determined");
    }

    /**
     * Accepts only an existing regular file whose name matches the expected executable name,
     * ignoring case.
     */
    private static boolean isProEvsExecutable(Path executable) {
        return executable != null && Files.isRegularFile(executable)
                && "ProEVS.exe".equalsIgnoreCase(executable.getFileName().toString());
    }

    /**
     * latestEligible is null when the license covers no newer release, and latestPublished is null
     * when the service returned no releases.
     */
    private record UpdateCheck(DownloadRelease latestPublished, DownloadRelease latestEligible) {
    }
}
