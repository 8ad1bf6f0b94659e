/*
 * Hosts the React Native ProgramOverviewScreen. The view is inflated, then a child React fragment
 * is created with this fragment's arguments and placed in the container, unless the child fragment
 * manager has already restored one there, as after a configuration change.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactFragment;
import com.garbenor.migraineapp.reactnative.ReactFragmentFactory;

import app.resources.R;

public class ProgramOverviewFragment extends Fragment {
    private ReactFragment reactFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_overview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuse the React fragment already attached to the container, if any
        reactFragment = (ReactFragment) getChildFragmentManager()
                .findFragmentById(R.id.react_fragment_container);
        if (reactFragment == null) {
            reactFragment = ReactFragmentFactory.create("ProgramOverviewScreen", getArguments());
            // commit is asynchronous, so the React child is attached once the fragment manager
            // runs its pending transactions.
            getChildFragmentManager().beginTransaction().replace(R.id.react_fragment_container, reactFragment).commit();
        }
    }
}
