/*
 * Handles /pxeffect. The first argument, matched case-insensitively, selects reload (which needs
 * pxeffect.reload) or info (which needs pxeffect.use). Anything else gets a usage or
 * unknown-subcommand message built through MessageManager. Reload delegates to the plugin and
 * reports success or failure. Info prints the interval, the online count and the effect
 * statistics, plus integration status for holders of pxeffect.admin. Tab completion offers only
 * the subcommands the sender is allowed to use.
 */
package dev.pawan.pxeffect.commands;

import dev.pawan.pxeffect.PXEffectPlugin;
import dev.pawan.pxeffect.managers.MessageManager;
import dev.pawan.pxeffect.stats.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Command handler for /pxeffect.
 * Supports: reload, info subcommands and provides tab completion.
 */
public final class PXEffectCommand implements CommandExecutor, TabCompleter {

    private final PXEffectPlugin plugin;

    public PXEffectCommand(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        MessageManager msg = plugin.getMessageManager();

        if (args.length == 0) {
            sender.sendMessage(msg.parse("<gray>Usage: <white>/" + label + " <reload|info>"));
            return true;
        }

        // Lowercased so that RELOAD and Reload both match; arrow cases do not fall through, so
        // each branch ends the switch.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                if (!sender.hasPermission("pxeffect.reload")) {
                    sender.sendMessage(msg.getMessage("no-permission"));
                    return true;
                }

                // Runs on the calling thread. The plugin's reload catches its own errors and
                // returns false instead of throwing.
                boolean success = plugin.reload();
                if (success) {
                    sender.sendMessage(msg.getMessage("reload-success"));
                } else {
                    sender.sendMessage(msg.getMessage("reload-failed"));
                }
            }
            case "info" -> {
                if (!sender.hasPermission("pxeffect.use")) {
                    sender.sendMessage(msg.getMessage("no-permission"));
                    return true;
                }

                sendInfo(sender);
            }
            default -> sender.sendMessage(
                msg.parse("<red>Unknown subcommand. Use <white>/" + label + " <reload|info>")
            );
        }

        // Always returns true, so Bukkit never prints the command's usage from the plugin
        // description; every branch above sends its own message instead.
        return true;
    }

    private void sendInfo(CommandSender sender) {
        MessageManager msg = plugin.getMessageManager();
        StatisticsManager stats = plugin.getStatisticsManager();
        // Counted at the moment the command runs.
        int online = plugin.getServer().getOnlinePlayers().size();
        int interval = plugin.getConfigManager().getInterval();

        // Header lines are read straight from the plugin config's messages section
        for (String line : new String[]{"info-header"}) {
            // Render header from config directly (no placeholders needed)
            String raw = plugin.getConfig().getString("messages." + line, "");
            // The header value may hold several lines separated by newlines. Each line is trimmed
            // and sent as its own message, and a missing key falls back to an empty string.
            for (String l : raw.split("\n")) {
                sender.sendMessage(msg.parse(l.trim()));
            }
        }

        // Each line fills a single placeholder, with the number converted to text before
        // substitution.
        sender.sendMessage(msg.getMessage("info-interval", MessageManager.placeholders("interval", String.valueOf(interval))));
        sender.sendMessage(msg.getMessage("info-online", MessageManager.placeholders("online", String.valueOf(online))));
        sender.sendMessage(msg.getMessage("info-positive", MessageManager.placeholders("positive", String.valueOf(stats.getPositive()))));
        sender.sendMessage(msg.getMessage("info-negative", MessageManager.placeholders("negative", String.valueOf(stats.getNegative()))));
        sender.sendMessage(msg.getMessage("info-total", MessageManager.placeholders("total", String.valueOf(stats.getTotal()))));
        sender.sendMessage(msg.getMessage("info-common", MessageManager.placeholders("common", stats.getMostCommonEffect())));
        sender.sendMessage(msg.getMessage("info-footer"));

        // Integration status reflects whether each hook field is non-null, which setupHooks
        // decides at enable time.
        if (sender.hasPermission("pxeffect.admin")) {
            // Show integration status
            sender.sendMessage(msg.parse("<dark_gray>Integrations: "
                + (plugin.getWorldGuardHook() != null ? "<green>WorldGuard " : "<red>WorldGuard ")
                + (plugin.getPlaceholderAPIHook() != null ? "<green>PAPI " : "<red>PAPI ")
                + (plugin.getVaultHook() != null ? "<green>Vault" : "<red>Vault")));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed. For example, a sender with both permissions who
        // types "RE" has it lowercased to "re", and only "reload" survives the prefix filter.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            if (sender.hasPermission("pxeffect.reload")) subs.add("reload");
            if (sender.hasPermission("pxeffect.use"))    subs.add("info");
            String input = args[0].toLowerCase();
            subs.removeIf(s -> !s.startsWith(input));
            return subs;
        }
        // Returns an empty list rather than null, so later arguments get no suggestions instead of
        // Bukkit's default list of player names.
        return List.of();
    }
}
