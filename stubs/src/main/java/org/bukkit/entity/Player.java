package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

/**
 * Stand-in for Paper's Player: an online player at 0 64 0 who prints and keeps all it receives.
 */
public final class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final World world;
    private final int level;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<BossBar, BossBar.Listener> bossBars = new HashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    public Player(Server server, String name, World world, int level) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = world;
        this.level = level;
    }

    public UUID getUniqueId() { return uuid; }
    @Override
    public String getName() { return name; }
    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, 0, 64, 0); }
    public int getLevel() { return level; }

    /** Lines of all the player received, as printed without the name. */
    public List<String> received() { return received; }

    /** The chat messages the player received, as sent. */
    public List<Component> messages() { return messages; }

    /** An explicit grant or denial wins; otherwise the plugin.yml default applies. */
    @Override
    public boolean hasPermission(String permission) {
        // Permissions have no children and players have no operator status here, unlike Bukkit,
        // where both affect the result.
        return permissions.getOrDefault(permission, server.isDefaultPermission(permission));
    }

    /** Grants or denies a permission. */
    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        receive("effect", effect.getType().getName() + " " + effect.getDuration() + " ticks, amplifier "
            + effect.getAmplifier());
        // This always returns true, while Bukkit returns whether the effect could actually be
        // added.
        return true;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound", sound + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
        receive("chat", Server.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        receive("action bar", Server.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        receive("title", Server.plain(title.title()) + " / " + Server.plain(title.subtitle()));
    }

    /** Shows the bar and follows its title and progress until it is hidden. */
    @Override
    public void showBossBar(BossBar bar) {
        BossBar.Listener listener = new BossBar.Listener() {
            @Override
            public void bossBarNameChanged(BossBar bossBar, Component oldName, Component newName) {
                receive("boss bar title", Server.plain(newName));
            }

            @Override
            public void bossBarProgressChanged(BossBar bossBar, float oldProgress, float newProgress) {
                receive("boss bar progress", String.valueOf(newProgress));
            }
        };
        bossBars.put(bar, listener);
        bar.addListener(listener);
        receive("boss bar shown", Server.plain(bar.name()) + " " + bar.progress() + " " + bar.color() + " " + bar.overlay());
    }

    @Override
    public void hideBossBar(BossBar bar) {
        BossBar.Listener listener = bossBars.remove(bar);
        if (listener != null) {
            bar.removeListener(listener);
            receive("boss bar hidden", Server.plain(bar.name()));
        }
    }

    private void receive(String kind, String text) {
        received.add(kind + ": " + text);
        server.print(name + " " + kind + ": " + text);
    }
}
