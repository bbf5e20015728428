/*
 * Inflates the home screen and, when cached basic app info exists, seeds its view model with that
 * info. Greeting, news and disclaimer text are bound through LiveData observers tied to the view
 * lifecycle. The locale is initialized before setupData, which reads it. A button asks the hosting
 * MainActivity to show RacesOverviewFragment.
 */
package com.bs.hairapp.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bs.hairapp.MainActivity;
import com.bs.hairapp.R;
import com.bs.hairapp.fragment.racesoverview.RacesOverviewFragment;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Runs before setupData below, which reads the locale from the same AppManager.
        AppManager.getInstance(getContext()).initLocale();
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // With no cached info the LiveData values stay unset, so their observers never fire and
        // the views keep their layout text.
        if (AppManager.getInstance(getContext()).getAppBasicInfoJson() != null) {
            JsonObject data = AppManager.getInstance(getContext()).getAppBasicInfoJson();
            if (data != null) {
                homeViewModel.setupData(getContext(), data);
            }
        }

        final TextView greetingView = root.findViewById(R.id.text_greeting);
        final TextView newsView = root.findViewById(R.id.text_news);
        final TextView disclaimerView = root.findViewById(R.id.text_disclaimer);

        // Observing the view lifecycle drops these observers when the view is destroyed. Values
        // set above, before observing, are still delivered once the observer becomes active.
        homeViewModel.getGreetingText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override public void onChanged(String s) { greetingView.setText(s); }
        });
        homeViewModel.getNewsText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override public void onChanged(String s) { newsView.setText(s); }
        });
        homeViewModel.getDisclaimerText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override public void onChanged(String s) { disclaimerView.setText(s); }
        });
        final TextView button = root.findViewById(R.id.button);
        button.setBackground(
                ResourcesCompat.getDrawable(getResources(), R.drawable.button_background, null));
        button.setText(getResources().getString(R.string.goto_raceoverview));
        // Casts the host to MainActivity, so the click fails with ClassCastException in any other
        // activity.
        button.setOnClickListener(v -> ((MainActivity) getActivity()).initFragment(new RacesOverviewFragment()));
        return root;
    }
}
