package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Set;

/**
 * Stand-in for WorldGuard's ApplicableRegionSet: the regions at a point.
 */
public final class ApplicableRegionSet {

    private final Set<ProtectedRegion> regions;

    public ApplicableRegionSet(Set<ProtectedRegion> regions) {
        this.regions = regions;
    }

    public Set<ProtectedRegion> getRegions() { return regions; }
}
