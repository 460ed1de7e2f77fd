package dev.pawan.pxeffect.hooks;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * WorldGuard hook.
 *
 * <p>Fetches the region IDs at a player's current location so the
 * {@link dev.pawan.pxeffect.managers.EffectManager} can compare them against
 * the configuration region blacklist.
 */
public final class WorldGuardHook {

    /**
     * Returns the set of WorldGuard region IDs that contain the given player's
     * current location.
     *
     * @param player the player whose location to query
     * @return a set of region IDs, or an empty set if unavailable
     */
    public Set<String> getRegionIds(Player player) {
        // Throwable is caught, not just Exception, so linkage errors from a missing or mismatched
        // WorldGuard also fall back to an empty set.
        try {
            Location loc = player.getLocation();

            RegionContainer container = WorldGuard.getInstance()
                    .getPlatform()
                    .getRegionContainer();

            // Any step that finds no region data yields an empty set, which the eligibility check
            // treats as "in no blocked region".
            if (container == null) return Collections.emptySet();

            RegionManager regionManager = container.get(BukkitAdapter.adapt(loc.getWorld()));
            if (regionManager == null) return Collections.emptySet();

            com.sk89q.worldedit.util.Location wgLoc = BukkitAdapter.adapt(loc);
            RegionQuery query = container.createQuery();
            // Overlapping and parent regions at the point are all included, so a player standing
            // in a child of a blacklisted region is still caught.
            ApplicableRegionSet applicableRegions = query.getApplicableRegions(wgLoc);

            return applicableRegions.getRegions().stream()
                    .map(ProtectedRegion::getId)
                    .collect(Collectors.toSet());

        } catch (Throwable t) {
            // Catch everything - if WorldGuard throws for any reason, fail safe
            return Collections.emptySet();
        }
    }
}
