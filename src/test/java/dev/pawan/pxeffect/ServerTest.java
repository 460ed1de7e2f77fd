package dev.pawan.pxeffect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs PXEffect from the class path in the stand-in server, on a temporary folder.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    Server server;
    PXEffectPlugin plugin;

    /** Changes config.yml, the bundled one at first, at the given path, value pairs. */
    void config(Object... pathsAndValues) throws IOException {
        File file = new File(folder, "plugins/PXEffect/config.yml");
        // The bundled config is copied only once, so later calls add their changes to the edited
        // file.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                Files.copy(in, file.toPath());
            }
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            // A null value removes the path, as config("messages", null) needs. An odd count of
            // arguments throws ArrayIndexOutOfBoundsException.
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(file);
    }

    /** Starts a server with the named stand-in plug-ins, and PXEffect enabled in it. */
    void start(String... with) throws Exception {
        // Each start builds a server on the same folder, so files a stopped server wrote are read
        // back.
        server = new Server(folder, with);
        plugin = (PXEffectPlugin) server.load(getClass().getClassLoader());
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart(String... with) throws Exception {
        server.stop();
        start(with);
    }

    /** Runs {@code join} with the given words: name, then world and level. */
    Player join(String words) {
        server.console("join " + words);
        return server.getPlayer(words.split(" ")[0]);
    }

    long remaining(Player player) {
        return plugin.getEffectManager().getRemaining(player.getUniqueId());
    }

    boolean logged(String text) {
        // This matches a substring of any output line so far, so a short text can match lines it
        // was not meant for.
        return server.output().stream().anyMatch(line -> line.contains(text));
    }

    static boolean gotEffect(Player player) {
        return player.received().stream().anyMatch(line -> line.startsWith("effect: "));
    }

    static String last(Player player) {
        return player.received().get(player.received().size() - 1);
    }

    @AfterEach
    void stopServer() {
        // server is null when a test never started one.
        if (server != null) {
            server.stop();
        }
    }
}
