package base;

import android.content.Context;
import android.os.Bundle;

import com.garbenor.migraineapp.view.activity.BaseMigraineActivity;

/**
 * A screen made of a title and one content area: the subclass sets up the content and the toolbar
 * title when the screen is created, and refreshes its fragment each time the screen is shown.
 */
public abstract class ContentActivity extends BaseMigraineActivity {

    protected abstract int getTitleResId();

    protected abstract Context getActivityContext();

    protected abstract void setupContent();

    protected abstract void refreshFragment();

    protected abstract void setupToolbarTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
        setTitle(getTitleResId());
        setupToolbarTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshFragment();
    }
}
