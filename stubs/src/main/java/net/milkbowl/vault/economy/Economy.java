package net.milkbowl.vault.economy;

/**
 * Stand-in for Vault's Economy service: the stand-in Vault registers one.
 */
public interface Economy {
}
