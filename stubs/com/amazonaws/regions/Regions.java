// Stand-in for the AWS Android SDK (com.amazonaws.regions.Regions).
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1, US_EAST_2, US_WEST_2, EU_WEST_1, EU_CENTRAL_1, AP_SOUTHEAST_1;
}
