/*
 * Each call scans the world's regions afresh; WorldGuard's query caches.
 */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.stream.Collectors;

/**
 * Stand-in for WorldGuard's RegionQuery: the regions of a location's world that hold it.
 */
public final class RegionQuery {

    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        return new ApplicableRegionSet(container.get(location.getExtent()).getRegions().values().stream()
            .filter(region -> region.contains(location.getX(), location.getY(), location.getZ()))
            .collect(Collectors.toSet()));
    }
}
