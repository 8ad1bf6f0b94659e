package listeners;

import com.garbenor.migraineapp.view.adapter.MenuType;

/**
 * Implemented by the activity that shows MenuBottomSheetFragment: told which menu option the user
 * picked.
 */
public interface HomeCardMenuListener {
    void onMenuOptionSelected(MenuType type);
}
