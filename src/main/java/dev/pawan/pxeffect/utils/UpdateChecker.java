/*
 * Checks, on an asynchronous task, whether the version published for RESOURCE_ID differs from the
 * running plugin's version, and logs the outcome. checkAsync() is the entry point, and
 * runUpdateCheck() does the network read and logging.
 */
package dev.pawan.pxeffect.utils;

import dev.pawan.pxeffect.PXEffectPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

public final class UpdateChecker {

    /**
     * Used both in the query URL and in the download link that is logged.
     */
    private static final int RESOURCE_ID = 0;
    private final PXEffectPlugin plugin;

    public UpdateChecker(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Hands runUpdateCheck to the scheduler's asynchronous runner, so the check happens off the
     * server thread.
     */
    public void checkAsync() {
        this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, this::runUpdateCheck);
    }

    // Fetches the latest published version and logs whether it differs from the running one.
    private void runUpdateCheck() {
        try {
            URL url = URI.create("https://api.spigotmc.org/legacy/update.php?resource=" + RESOURCE_ID).toURL();
            try (InputStream is = url.openStream()) {
                try (Scanner scanner = new Scanner(is)) {
                    // An empty response ends the check without logging anything.
                    if (!scanner.hasNext()) {
                        return;
                    }
                    // Only the first whitespace-separated token of the response is compared.
                    String latestVersion = scanner.next().trim();
                    String currentVersion = this.plugin.getDescription().getVersion();
                    // Any mismatch, ignoring case, is reported as an available update, even if the
                    // published version is older.
                    if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                        this.plugin.getLogger().info("[PXEffect] An update is available: v" + latestVersion
                                + " (you have v" + currentVersion + ").");
                        this.plugin.getLogger().info("[PXEffect] Download: https://www.spigotmc.org/resources/" + RESOURCE_ID);
                    } else {
                        this.plugin.getLogger().info("[PXEffect] You are running the latest version.");
                    }
                }
            }
        } catch (IOException e) {
            // Network and read failures are logged as a warning instead of escaping the async
            // task.
            this.plugin.getLogger().warning("[PXEffect] Could not check for updates: " + e.getMessage());
        }
    }
}
