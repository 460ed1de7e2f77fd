package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for Bukkit's PluginCommand: a command of plugin.yml, run by its executor.
 */
public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the command for the sender. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // No permission or enabled check, unlike Bukkit's PluginCommand.execute.
        return executor.onCommand(sender, this, label, args);
    }

    /** The completions of the last argument, none without a completer. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
