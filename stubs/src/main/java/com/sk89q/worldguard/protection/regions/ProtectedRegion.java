package com.sk89q.worldguard.protection.regions;

/**
 * Stand-in for a WorldGuard region: a cuboid of blocks between two corners.
 */
public final class ProtectedRegion {

    private final String id;
    private final int[] corners;

    /** The corners are x1 y1 z1 x2 y2 z2, both inside the region. */
    public ProtectedRegion(String id, int[] corners) {
        this.id = id;
        this.corners = corners;
    }

    public String getId() { return id; }

    /** Whether the block at the point lies inside the cuboid. */
    public boolean contains(double x, double y, double z) {
        double[] point = {x, y, z};
        for (int i = 0; i < 3; i++) {
            long block = (long) Math.floor(point[i]);
            if (block < Math.min(corners[i], corners[i + 3]) || block > Math.max(corners[i], corners[i + 3])) return false;
        }
        return true;
    }
}
