/*
 * Enumerates four regions, visible only within this package.
 */
package com.garbenor.migraineapp.view.activity;

enum GDPRRegion {
	NORTH_AMERICA,
    EUROPE,
    JAPAN,
    OTHER;
}
