/*
 * Forwards RangeSlider value changes to a static handler on DailyRecordActivity, passing along the
 * activity and binding captured at construction.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord;

import app.ui.binding.DailyRecordBinding;

import com.google.android.material.slider.RangeSlider;

public final class SliderChangeListener implements RangeSlider.OnChangeListener {

  public final DailyRecordActivity activity;
  public final DailyRecordBinding handler;

  public SliderChangeListener(DailyRecordActivity activity, DailyRecordBinding handler) {
    this.activity = activity;
    this.handler = handler;
  }

  @Override
  public final void onValueChange(final RangeSlider slider, final float value, final boolean fromUser) {
    // fromUser is passed through so the handler can tell user drags from programmatic value
    // changes.
    DailyRecordActivity.onRangeSliderChange(activity, handler, slider, value, fromUser);
  }
}
