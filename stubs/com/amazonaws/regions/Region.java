// Stand-in for the AWS Android SDK (com.amazonaws.regions.Region).
package com.amazonaws.regions;

public final class Region {
    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    /**
     * Gives the enum constant name, such as US_EAST_1, while the real region gives a lowercase id
     * such as us-east-1.
     */
    public String getName() {
        return regions.name();
    }
}
