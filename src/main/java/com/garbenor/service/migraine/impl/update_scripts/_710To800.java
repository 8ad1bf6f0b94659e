/*
 * Upgrades from version 710 to 800 by adding emailVerified to the patient table with default
 * 'false'; the MigraineEvent DAO only carries the raw statement.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.MigraineEvent;

public class _710To800 implements UpdateScript {

	private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._710To800";

	public _710To800() {
	}

	@Override
	public int getFromVersion() {
		return 710;
	}

	@Override
	public int getToVersion() {
		// Versions 710 through 799 fall in this span, and getResultingVersion names 800 as the
		// version reached.
		return 799;
	}

	public int getResultingVersion() {
		return 800;
	}

	@Override
	public void update(ConnectionSource connectionSource) throws SQLException {
		Dao<MigraineEvent, ?> dao = DaoManager.createDao(connectionSource,
				MigraineEvent.class);

		dao.executeRaw("ALTER" + " TABLE patient ADD COLUMN emailVerified BOOLEAN DEFAULT 'false'");
	}
}
