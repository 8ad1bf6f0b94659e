/*
 * Serializable filter that adds its condition to an ORMLite Where and supplies display and static
 * names.
 */
package com.garbenor.migraineapp.view.model;

import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;

import services.migraine.AttackType;

public interface AttackTypeFilter extends Serializable {
    void applyFilter(Where<AbstractMigraineEventInfo<AttackType>, ?> where);

    String getDisplayName();

    String getStaticName();
}
