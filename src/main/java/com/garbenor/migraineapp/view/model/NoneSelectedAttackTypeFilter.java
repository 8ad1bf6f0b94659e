/*
 * Attack type filter that narrows an ORMLite query to rows with no event info, and supplies a
 * localized label plus a fixed name that is not localized.
 */
package com.garbenor.migraineapp.view.model;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.AbstractMigraineEventInfo;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import services.migraine.AttackType;

import app.resources.R;

public class NoneSelectedAttackTypeFilter implements AttackTypeFilter {

  private static final long serialVersionUID = 3092884421020591519L;

  @Override
  public void applyFilter(Where<AbstractMigraineEventInfo<AttackType>, ?> where) {
    // The SQLException from isNull is rethrown unchecked because applyFilter declares no checked
    // exceptions.
    try {
      where.isNull("event_info_id");
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getDisplayName() {
    // Reads the string through the application-wide context, so it follows the device locale,
    // unlike getStaticName.
    return MainApplication.getContext().getResources().getString(R.string.notFilled);
  }

  @Override
  public String getStaticName() {
    return "Not Filled";
  }
}
