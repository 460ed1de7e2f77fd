package dev.pawan.pxeffect.hooks;

import dev.pawan.pxeffect.PXEffectPlugin;

import net.milkbowl.vault.economy.Economy;

/**
 * Vault hook: present when Vault serves an Economy.
 */
public final class VaultHook {

    private final PXEffectPlugin plugin;

    public VaultHook(PXEffectPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks up Vault's Economy service.
     *
     * @return whether one is registered
     */
    public boolean setup() {
        // True only while some plugin has registered an Economy service; Vault loaded without one
        // still gives false.
        return plugin.getServer().getServicesManager().getRegistration(Economy.class) != null;
    }
}
