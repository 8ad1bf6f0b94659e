package com.garbenor.migraineapp.view.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.service.sync.SyncState;

/**
 * Profile screen row that shows the sync state and the time of the last successful sync.
 * ProfileActivity feeds it from the SyncManager state listener, which may call from a
 * background thread, so the texts are set on the UI thread.
 */
public class ProfileSyncView extends LinearLayout {
    private final TextView stateText;
    private final TextView lastSyncText;

    public ProfileSyncView(Context context) {
        this(context, null);
    }

    public ProfileSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stateText = new TextView(context);
        lastSyncText = new TextView(context);
        addView(stateText);
        addView(lastSyncText);
        stateText.setVisibility(GONE);
    }

    /**
     * IDLE after a sync keeps the outcome of that sync (previousState) on screen.
     */
    public void updateSyncState(SyncState currentState, SyncState previousState) {
        SyncState shown = currentState == SyncState.IDLE ? previousState : currentState;
        final int text;
        switch (shown) {
            case PRE_SYNC:
            case SYNCING:
                text = R.string.text_synchronization_in_progress;
                break;
            case NO_NETWORK:
                text = R.string.noInternetConnection;
                break;
            case ERROR:
                text = R.string.msgSyncFailed;
                break;
            case SUCCESS:
                text = R.string.profile_sync_success;
                break;
            default:
                text = 0;
                break;
        }
        post(() -> {
            if (text == 0) {
                stateText.setVisibility(GONE);
            } else {
                stateText.setText(text);
                stateText.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * 0 means no sync has succeeded yet.
     */
    public void setLastSyncDate(long lastSyncMillis) {
        final String text = lastSyncMillis <= 0L
                ? getContext().getString(R.string.profile_sync_never)
                : getContext().getString(R.string.profile_sync_last_sync, DateUtils.formatDateTime(getContext(), lastSyncMillis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        post(() -> lastSyncText.setText(text));
    }
}
