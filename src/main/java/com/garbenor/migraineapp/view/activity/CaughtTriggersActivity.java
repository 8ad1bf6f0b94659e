/*
 * Shows the pain triggers the patient has caught, in a three-column grid. A ProgressDialogTask on
 * MigraineService.EXECUTOR fetches them from the migraine service and fills the adapter. A tap
 * only shows a toast. A long press on a regular item opens a confirm dialog, and confirming runs
 * UncatchTriggerTask, which removes the item and switches to the empty state once none remain. The
 * package-level static accessors give that task access to this activity's private adapter and
 * empty-state view changes.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import app.dialog.ActionDialogFragment;
import resources.R;
import toast.ToastUtils;
import app.ui2.PainTriggerAdapter;

import cache.retrofit.ActivityUtils;

import com.garbenor.migraineapp.util.PoppinsFont;
import com.garbenor.migraineapp.view.model.PainTriggerItem;
import com.garbenor.migraineapp.view.util.IconResolver;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.List;

import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;
import services.migraine.util.NamedPatientCustomizableNameUtil;

public class CaughtTriggersActivity extends ThemedMigraineActivity {

  /**
   * Gets its adapter only when the first load returns items; an empty result never attaches one.
   */
  private RecyclerView triggerList;
  private PainTriggerAdapter adapter;

  // xml fields
  private Button catchMoreButton;
  private ImageView emptyIcon;
  private TextView emptyTitle;

  // end xml fields

  public static Intent createStartIntent(Context context) {
    return new Intent(context, CaughtTriggersActivity.class);
  }

  /**
   * Package-level static access so that UncatchTriggerTask can reach the private adapter.
   */
  static PainTriggerAdapter getAdapter(CaughtTriggersActivity activity) {
    return activity.adapter;
  }

  static void showEmptyState(CaughtTriggersActivity activity) {
    activity.applyEmptyState();
  }

  private void loadCaughtTriggers() {

    // doInBackground2 builds the items, and onSuccess hands them to showTriggers.
    new ProgressDialogTask<Void, List>(this) {

      @Override
      protected List doInBackground2(Void... params) {
        List<PainTrigger> triggers =
            MigraineServiceFactory.getMigraineService().findCaughtTriggers();

        List<PainTriggerItem> items = new ArrayList<>();
        // Each trigger is wrapped in a PainTriggerRelation, which onTriggerLongPress later gets
        // back by casting item.getItem().
        for (PainTrigger trigger : triggers) {
          items.add(
              adapter.createPainTriggerItem(
                  IconResolver.getIconResourceId(trigger, false),
                  false,
                  new PainTriggerRelation(trigger)));
        }
        return items;
      }

      protected void showTriggers(List itemList) {
        // Zero items switch the screen to its empty state instead of attaching the adapter.
        if (itemList.size() != 0) {
          adapter.addItems(itemList);
          triggerList.setAdapter(adapter);
        } else {
          // Empty list
          applyEmptyState();
        }
      }

      @Override
      protected void onSuccess(List triggers) {
        showTriggers(triggers);
      }
    }.executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * Shows the same fixed toast for every tapped item.
   */
  private void showTrackAgainPrompt(PainTriggerItem item) {
    ToastUtils.getToastInstance(this, R.string.caughtTriggerClickMessage, Toast.LENGTH_SHORT).show();
  }

  /**
   * The activity is passed twice, once as the screen to update and once as the context for the
   * progress dialog.
   */
  private void trackAgain(PainTriggerRelation relation, PainTriggerItem item, View dialog) {
    Analytics.sendEventToAnalytics(
        CaughtTriggersActivity.this, "caught-triggers-screen-track-again");
    new UncatchTriggerTask(this, this, relation, item)
        .executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * Returns true in every case, so the long press counts as handled even for none and special
   * items, which get no dialog.
   */
  private boolean onTriggerLongPress(int position) {
    PainTriggerItem item = (PainTriggerItem) adapter.getItemAt(position);

    if (item.isNoneItem() || item.isSpecialItem()) {
      return true;
    }

    PainTriggerRelation relation = (PainTriggerRelation) item.getItem();
    // The cancel button's handler does nothing; only the confirm button starts the uncatch task.
    ActionDialogFragment.twoButtonsDialog(
            getString(R.string.trackAgainTitle),
            getString(
                R.string.trackAgainMessage, NamedPatientCustomizableNameUtil.getLocaledNpcName(relation)),
            getString(R.string.cancel),
            getString(R.string.trackAgainConfirm),
            sender -> {},
            sender -> trackAgain(relation, item, sender))
        .show(getSupportFragmentManager(), null);

    return true;
  }

  private void onCatchMoreClicked(View v) {
    Analytics.sendEventToAnalytics(
        CaughtTriggersActivity.this, "caught-triggers-screen-catch-more");
    getOnBackPressedDispatcher().onBackPressed();
  }

  /**
   * Hides the grid, shows the empty icon, and swaps the title and button texts for their
   * empty-state strings.
   */
  private void applyEmptyState() {
    triggerList.setVisibility(View.GONE);
    emptyIcon.setVisibility(View.VISIBLE);
    emptyTitle.setText(getString(R.string.caughtTriggersEmptyTitle));
    catchMoreButton.setText(getString(R.string.caughtTriggersEmptyButton));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityUtils.requestPortraitOrientation(this);
    setContentView(R.layout.caughtTriggersLayout);
    ActivityUtils.applyWindowInsets(this, R.id.contentRootId);

    triggerList = findViewById(R.id.triggerListId);
    // Empty Fields
    emptyIcon = findViewById(R.id.emptyIconId);
    emptyTitle = findViewById(R.id.emptyTitleId);
    // Catch More
    catchMoreButton = findViewById(R.id.catchMoreId);
    catchMoreButton.setTypeface(PoppinsFont.MEDIUM.getTypeFace());
    adapter = new PainTriggerAdapter();
    // The click listener receives the item itself, while the long-click listener receives a
    // position.
    adapter.setItemClickListener(i -> showTrackAgainPrompt((PainTriggerItem) i));
    adapter.setItemLongClickListener(i -> onTriggerLongPress(i));
    // The animator may be null. The 500 ms durations slow down the removal animation that follows
    // an uncatch.
    RecyclerView.ItemAnimator animator = triggerList.getItemAnimator();
    if (animator != null) {
      animator.setAddDuration(500);
      animator.setRemoveDuration(500);
      animator.setMoveDuration(500);
      animator.setChangeDuration(500);
    }
    // Three columns per row.
    GridLayoutManager manager = new GridLayoutManager(this, 3);
    triggerList.setLayoutManager(manager);
    // generate list
    loadCaughtTriggers();
    catchMoreButton.setOnClickListener(v -> onCatchMoreClicked(v));
  }
}
