/*
 * Plain RecyclerView ViewHolder that the grouping adapter's create methods return for its rows.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

  public BaseViewHolder(View view) {
    super(view);
  }
}
