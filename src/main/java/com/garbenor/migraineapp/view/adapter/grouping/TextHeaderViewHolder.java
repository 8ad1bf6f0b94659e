/*
 * Header row holder that looks up the view's R.id.title TextView once, at construction.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

import android.view.View;
import android.widget.TextView;

import res.R;

public class TextHeaderViewHolder extends BaseViewHolder {
  public TextHeaderViewHolder(View view) {
    super(view);
    titleView = view.findViewById(R.id.title);
  }

  public final TextView titleView;
}
