/*
 * Decides which database upgrade steps an existing database still needs, given its version.
 * getUpdateScripts takes the full list from allScripts and keeps only the scripts that end above
 * the old version. The order of the listing is the order the steps run in, and filtering keeps
 * that order. The caller is expected to run the returned scripts one after another through
 * UpdateScript.update with its connection source.
 */
package com.garbenor.android.common

import com.garbenor.service.migraine.impl.update_scripts._1100To1160
import com.garbenor.service.migraine.impl.update_scripts._1160To1200
import com.garbenor.service.migraine.impl.update_scripts._1200To1300
import com.garbenor.service.migraine.impl.update_scripts._1340To1370
import com.garbenor.service.migraine.impl.update_scripts._1370To1400
import com.garbenor.service.migraine.impl.update_scripts._1400To1460
import com.garbenor.service.migraine.impl.update_scripts._1460To1600
import com.garbenor.service.migraine.impl.update_scripts._1637233800To1656344139
import com.garbenor.service.migraine.impl.update_scripts._1650To1660
import com.garbenor.service.migraine.impl.update_scripts._1656344139To1656386136
import com.garbenor.service.migraine.impl.update_scripts._1656386136To1759484410
import com.garbenor.service.migraine.impl.update_scripts._1660To1700
import com.garbenor.service.migraine.impl.update_scripts._1700To1740
import com.garbenor.service.migraine.impl.update_scripts._1740To1800
import com.garbenor.service.migraine.impl.update_scripts._1759484410To1765553422
import com.garbenor.service.migraine.impl.update_scripts._1765553422To1773680634
import com.garbenor.service.migraine.impl.update_scripts._1773680634To1776880190
import com.garbenor.service.migraine.impl.update_scripts._1850To1860
import com.garbenor.service.migraine.impl.update_scripts._1860To1900
import com.garbenor.service.migraine.impl.update_scripts._2020To2100
import com.garbenor.service.migraine.impl.update_scripts._2100To2200
import com.garbenor.service.migraine.impl.update_scripts._2200To2300
import com.garbenor.service.migraine.impl.update_scripts._2300To2340
import com.garbenor.service.migraine.impl.update_scripts._2340To2400
import com.garbenor.service.migraine.impl.update_scripts._2400To2500
import com.garbenor.service.migraine.impl.update_scripts._2500To2533
import com.garbenor.service.migraine.impl.update_scripts._2533To2800
import com.garbenor.service.migraine.impl.update_scripts._2800To2830
import com.garbenor.service.migraine.impl.update_scripts._2830To3000
import com.garbenor.service.migraine.impl.update_scripts._3000To3221
import com.garbenor.service.migraine.impl.update_scripts._3221To1637233800
import com.garbenor.service.migraine.impl.update_scripts._500To540
import com.garbenor.service.migraine.impl.update_scripts._540To600
import com.garbenor.service.migraine.impl.update_scripts._630To700
import com.garbenor.service.migraine.impl.update_scripts._700To710
import com.garbenor.service.migraine.impl.update_scripts._710To800
import com.garbenor.service.migraine.impl.update_scripts._800To1100

/**
 * The database update scripts, in the order they run.
 */
object UpdateScripts {

    /**
     * The scripts a database of oldVersion still needs, oldest first: each whose range ends above
     * oldVersion. The ranges of the later scripts end on the version they produce, the older ones
     * one below it.
     */
    @JvmStatic
    fun getUpdateScripts(oldVersion: Int): List<UpdateScript> {
        // Only toVersion is checked, not fromVersion, so a database whose version falls between
        // two ranges still gets every later script. Worked case: for a script with toVersion 2533,
        // oldVersion 2533 gives 2533 < 2533, which is false, so the script is skipped; oldVersion
        // 2500 keeps it. A version at or above every toVersion gives an empty list.
        return allScripts().filter { oldVersion < it.toVersion }
    }

    /**
     * A fresh list of new script objects is built on each call. Run order comes from this listing,
     * not from sorting by version, so a new step must be placed after the step that produces its
     * starting version.
     */
    private fun allScripts(): List<UpdateScript> = listOf(
            _500To540(),
            _540To600(),
            _630To700(),
            _700To710(),
            _710To800(),
            _800To1100(),
            _1100To1160(),
            _1160To1200(),
            _1200To1300(),
            _1340To1370(),
            _1370To1400(),
            _1400To1460(),
            _1460To1600(),
            _1650To1660(),
            _1660To1700(),
            _1700To1740(),
            _1740To1800(),
            _1850To1860(),
            _1860To1900(),
            _2020To2100(),
            _2100To2200(),
            _2200To2300(),
            _2300To2340(),
            _2340To2400(),
            _2400To2500(),
            _2500To2533(),
            _2533To2800(),
            _2800To2830(),
            _2830To3000(),
            _3000To3221(),
            _3221To1637233800(),
            _1637233800To1656344139(),
            _1656344139To1656386136(),
            _1656386136To1759484410(),
            _1759484410To1765553422(),
            _1765553422To1773680634(),
            _1773680634To1776880190()
    )
}
