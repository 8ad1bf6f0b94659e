/*
 * Shows a static weather placeholder by inflating a fixed layout into the container, without
 * attaching it itself.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources.R;

public class WeatherPlaceholderFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     return inflater.inflate(R.layout.fragment_weather_placeholder, container, false);
  }
}
