/*
 * Attack type filter that leaves the query unrestricted, shown under the localized all-types label
 * and the fixed static name "All".
 */
package com.garbenor.migraineapp.view.model;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import services.migraine.AttackType;

import resources.R;

public class AllAttackTypeFilter implements AttackTypeFilter {
    private static final long serialVersionUID = 3092884421020591518L;

    @Override
    public void applyFilter(Where<AbstractMigraineEventInfo<AttackType>, ?> where) {
        // IS NULL OR IS NOT NULL on event_info_id is true for every row, so no event is excluded.
        try {
            where.isNull("event_info_id")
                    .or()
                    .isNotNull("event_info_id");
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked to fit the interface signature.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getDisplayName() {
        return MainApplication.getContext().getResources().getString(R.string.all_attack_types);
    }

    @Override
    public String getStaticName() {
        return "All";
    }
}
