/*
 * Shows one race day's overview: a header with date, venue, course and predicted jockeys, a race
 * list, and a dot that marks whether the day is live. Race data is read through the AppManager
 * singleton. The fragment asks it for downloads and redraws when a local broadcast reports that
 * basic info or a race date's data has arrived. The field currentDate names the day on screen and
 * is shared by the receiver, the date pickers, the swipe listener and the delayed poll.
 * onCreateView must run before onResume registers the receiver, because the receiver writes to
 * views found there; onPause undoes both the registration and the poll.
 */
package com.bs.hairapp.fragment.racesoverview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bs.hairapp.MainActivity;
import com.bs.hairapp.PurchaseActivity;
import com.bs.hairapp.R;
import com.bs.hairapp.adapter.RaceListAdapter;
import com.bs.hairapp.custom.StatefulRecyclerView;
import com.bs.hairapp.fragment.racedetail.RaceDetailFragment;
import com.bs.hairapp.model.AppBasicInfo;
import com.bs.hairapp.model.RaceDate;
import com.bs.hairapp.model.RaceItem;
import com.bs.hairapp.service.DateHelper;
import com.bs.hairapp.util.AppManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RacesOverviewFragment extends Fragment {

    /**
     * Holds the LiveData read by the header and list observers in onCreateView; initData and the
     * receiver push values into it.
     */
    private RacesOverviewViewModel racesOverviewViewModel;
    private RaceListAdapter raceListAdapter;
    /**
     * Created in onCreate and used only to post and cancel updateRunnable, so it must exist before
     * onResume.
     */
    private Handler handler;
    /**
     * Day on screen, as produced by DateHelper.dateToStr_yyyymmdd. The same string serves as the
     * race file name for isFilePresent and as the key for updateRaceDateJsonAndGetRaceDate. It
     * stays null until onCreateView or the receiver picks a date.
     */
    private String currentDate;
    /**
     * Parsed basic info whose race date list fills both date pickers; rebuilt on each basic info
     * broadcast.
     */
    private AppBasicInfo appBasicInfo;
    private SwipeRefreshLayout swipe;
    private LinearLayout noDataLayout;
    private LinearLayout raceOverviewLayout;
    /**
     * Green while the shown day is inside its live window, gray otherwise; see initData.
     */
    private ImageView raceDot;
    /**
     * Only asks AppManager for the basic info; the screen changes later, when the basic info
     * broadcast reaches the receiver.
     */
    public void refresh() {
        Log.i(getClass().getName(), "refresh");
        AppManager.getInstance(getContext()).getAppBasicInfo();
    }

    /**
     * One-shot poll that re-requests the current day's race data. It does not repost itself:
     * onResume schedules it, and initData schedules it again only while the day is live, so
     * polling stops once the window closes.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(getClass().getName(), "delay post : " + currentDate);
            AppManager.getInstance(getContext()).getRaceDateJson(DateHelper.strToDate_yyyymmdd(currentDate));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing action maps to the empty string, so the switch matches no case instead of
            // failing on null.
            String action = intent.getAction() == null ? "" : intent.getAction();
            AppManager appManager = AppManager.getInstance(context);
            switch (action) {
                case "msg_app_basic_info_finish": {
                    Log.i(getClass().getName(), "MSG_APP_BASIC_INFO_FINISH");
                    // The loop below requests race data for each listed date whose file is
                    // missing, and also for the listed date equal to currentDate, so the shown day
                    // is refreshed even when cached. Example: dates A and B are listed, only A is
                    // saved, and currentDate is A; both are requested.
                    JsonObject jsonObject = AppManager.getInstance(context).getAppBasicInfoJson();
                    if(jsonObject != null){
                        appBasicInfo = new AppBasicInfo(jsonObject);
                        for(int i = 0; i < appBasicInfo.getRaceDateList().size(); i++){
                            // Listed dates are in DateHelper.strToDate's format. They are
                            // converted to the yyyymmdd-style name used for files and for
                            // currentDate.
                            Date date = DateHelper.strToDate(appBasicInfo.getRaceDateList().get(i).getAsString());
                            String fileName = DateHelper.dateToStr_yyyymmdd(date);
                            Log.i(getClass().getName(),"date: " + fileName);
                            boolean isFilePresent = AppManager.getInstance(context).isFilePresent(fileName);
                            Log.i(getClass().getName(),fileName + "|" +currentDate +"|"+isFilePresent);
                            if(!isFilePresent || (fileName.equalsIgnoreCase(currentDate))){
                                Log.i(getClass().getName(),"download race data of date: "+ fileName);
                                AppManager.getInstance(context).getRaceDateJson(DateHelper.strToDate_yyyymmdd(fileName));
                            }
                        }
                    }
                }
                // Falls through: the race data refresh also runs after the basic info has arrived
                case "msg_race_date_json_refresh": {
                    Log.i(getClass().getName(), "MSG_RACE_DATE_JSON_REFRESH");
                    // A broadcast naming another day is ignored, so a background download for a
                    // different date does not redraw the screen. A broadcast without a date extra
                    // always redraws.
                    if (intent.hasExtra("date")) {
                        String downloadedDate = intent.getStringExtra("date");
                        Log.i(getClass().getName(), "Current race date : " + currentDate);
                        Log.i(getClass().getName(), "Downloaded race date json: " + downloadedDate);
                        if (!downloadedDate.equalsIgnoreCase(currentDate)){
                            return;
                        }
                    }
                    Log.i(getClass().getName(), "Current race date data:" + currentDate + " download. Refresh UI");
                    // Stops the spinner started by the swipe listener, whether or not data was
                    // found.
                    swipe.setRefreshing(false);
                    // Loads the saved data for currentDate. A null result means nothing usable
                    // exists for that day, which leads to the no-data view below.
                    RaceDate date = appManager.updateRaceDateJsonAndGetRaceDate(currentDate);
                    if (date != null) {
                        initData(date);
                    }else{
                        // Before the no-data view is shown, a day still has to be chosen for its
                        // date label: the first listed date if no race file is saved, otherwise
                        // the saved race date.
                        if(currentDate == null){
                            // Current race date is null, check saved race data
                            if(appManager.getRaceDataJson() == null) {
                                // race file not exist, get the first date of race date array
                                if(appBasicInfo == null) {
                                    appBasicInfo = new AppBasicInfo(appManager.getAppBasicInfoJson());
                                }
                                // With no listed date only the no-data layout is shown, as in
                                // onCreateView.
                                if(appBasicInfo.getRaceDateList().size() == 0) {
                                    initData(null);
                                    break;
                                }
                                currentDate = appBasicInfo.getRaceDateList().get(0).getAsString();
                                Date firstDate = DateHelper.strToDate(currentDate);
                                currentDate = DateHelper.dateToStr_yyyymmdd(firstDate);
                            }else{
                                // race file exist, get saved race date
                                RaceDate raceDate = appManager.getCurrentRaceDate();
                                currentDate =  raceDate.getRaceDateString();
                            }
                        }
                        // The date label is written to the view model's raceDate, which also feeds
                        // the no-data layout's date text through a second observer.
                        Date shownDate = DateHelper.strToDate_yyyymmdd(currentDate);
                        // enUs uses DateHelper's race date format. zhCn puts a simplified Chinese
                        // short weekday before DateHelper's Chinese date, and any other locale
                        // puts a traditional Chinese one, joined by a comma and a space.
                        if(AppManager.getInstance(getContext()).getLocale().equalsIgnoreCase("enUs")){

                            racesOverviewViewModel.getRaceDate().setValue(DateHelper.dateToStrRaceDate(shownDate));
                        }else{
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(shownDate);
                            String dateStr = "";
                            if(AppManager.getInstance(getContext()).getLocale().equalsIgnoreCase("zhCn")){
                                dateStr += cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.SIMPLIFIED_CHINESE);
                            }else{
                                dateStr += cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.TRADITIONAL_CHINESE);
                            }
                            dateStr += ", " +DateHelper.dateToStrRaceDateChinese(shownDate);
                            racesOverviewViewModel.getRaceDate().setValue(dateStr);
                        }
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    raceOverviewLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // These are the two actions this fragment reacts to. Registration lasts only while the
        // fragment is resumed, so broadcasts sent while it is paused are not seen here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_app_basic_info_finish");
        intentFilter.addAction("msg_race_date_json_refresh");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        // Any pending poll is cancelled first, so resuming twice never leaves two queued. The
        // delay converts minutes to milliseconds: 5 minutes gives 5 * 60 * 1000 = 300000 ms.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, AppManager.getInstance(getContext()).getRaceUpdateMinutes() * 60 * 1000);
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so neither the poll nor the receiver runs against a paused fragment.
        handler.removeCallbacks(updateRunnable);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    /**
     * Shows raceDate or, when it is null, the no-data layout. For a day with races it also works
     * out the live window from the first and last races in the list and sets the dot. With an
     * empty list the dot keeps its previous image and no poll is scheduled.
     */
    public void initData(RaceDate raceDate){
        if(raceDate != null) {
            noDataLayout.setVisibility(View.GONE);
            raceOverviewLayout.setVisibility(View.VISIBLE);
            racesOverviewViewModel.setupData(getContext(), raceDate);
            // Both ends start as the day's date string and get the first or last race's time
            // appended, to be parsed by strToDateRaceDateTime. The list is taken with the same
            // premium flag the view model uses.
            String raceStartTime = raceDate.getRaceDateString();
            String raceEndTime = raceDate.getRaceDateString();
            List<RaceItem> raceItems = raceDate.getRaceArrayList(AppManager.getInstance(getContext()).isPremium());
            if(raceItems.size() > 0){
                raceStartTime += " " + raceItems.get(0).getRaceTime();
                raceEndTime += " " +raceItems.get(raceItems.size() - 1).getRaceTime();
                Log.i(getClass().getName(),"raceStartTime: " + raceStartTime);
                Log.i(getClass().getName(),"raceEndTime: " + raceEndTime);
                Date dateStart = DateHelper.strToDateRaceDateTime(raceStartTime);
                Date dateEnd = DateHelper.strToDateRaceDateTime(raceEndTime);

                // Example: a first race at 13:00 and a last race at 17:30 give a window from 12:00
                // to 21:30. Both bounds are exclusive, so the dot turns green only strictly
                // inside.
                Calendar now = Calendar.getInstance();
                // Live window: from one hour before the first race until 4 hours after the last race.
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                start.setTime(dateStart);
                start.add(Calendar.HOUR, -1);

                end.setTime(dateEnd);
                end.add(Calendar.HOUR, 4);
                if (now.after(start) && now.before(end)){
                    raceDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_green_dot, null));
                    // While the day is live, the pending poll is replaced by a fresh one, so each
                    // redraw restarts the countdown.
                    handler.removeCallbacks(updateRunnable);
                    handler.postDelayed(updateRunnable, AppManager.getInstance(getContext()).getRaceUpdateMinutes() * 60 * 1000);
                }else{
                    raceDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_gray_dot, null));
                }
            }
        }else{
            noDataLayout.setVisibility(View.VISIBLE);
            raceOverviewLayout.setVisibility(View.GONE);
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Scoped to this fragment, so the same view model and its values survive recreation of the
        // view.
        racesOverviewViewModel =
                new ViewModelProvider(this).get(RacesOverviewViewModel.class);

        View root = inflater.inflate(R.layout.fragment_racesoverview, container, false);
        AppManager appManager = AppManager.getInstance(getContext());

        swipe = root.findViewById(R.id.item_layout_swipe);
        // The pull gesture is off, so the listener below fires only if the layout is enabled
        // elsewhere. The receiver clears the spinner when data arrives.
        swipe.setEnabled(false);
        // Refresh race data
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(true);
                AppManager.getInstance(getContext()).getRaceDateJson(DateHelper.strToDate_yyyymmdd(currentDate));
            }
        });

        noDataLayout = root.findViewById(R.id.no_data);
        raceOverviewLayout = root.findViewById(R.id.racesoverview);

        raceDot = root.findViewById(R.id.race_dot);

        // The initial date choice mirrors the receiver: the first listed date when no race file is
        // saved, otherwise the saved race date. Without basic info JSON, neither layout's
        // visibility is changed here.
        if(appManager.getAppBasicInfoJson() != null) {
            JsonObject jsonObject = appManager.getAppBasicInfoJson();
            if (jsonObject != null) {
                appBasicInfo = new AppBasicInfo(jsonObject);
                if (appBasicInfo.getRaceDateList().size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    raceOverviewLayout.setVisibility(View.VISIBLE);
                    RaceDate raceDate;
                    if (appManager.getRaceDataJson() == null) {
                        // race file not exist, get the first date of race date array
                        currentDate = appBasicInfo.getRaceDateList().get(0).getAsString();
                        Date date = DateHelper.strToDate(currentDate);
                        currentDate = DateHelper.dateToStr_yyyymmdd(date);
                        // The result may be null, in which case initData shows the no-data layout.
                        raceDate = appManager.updateRaceDateJsonAndGetRaceDate(currentDate);
                    } else {
                        // race file exist, get saved race date
                        raceDate = appManager.getCurrentRaceDate();
                        currentDate = raceDate.getRaceDateString();
                    }
                    initData(raceDate);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    raceOverviewLayout.setVisibility(View.GONE);
                }
            }
        }

        LinearLayout noDataRaceDateLayout = root.findViewById(R.id.layout_no_data_race_date);
        // Date picker on the no-data layout; it behaves the same as the picker on the race header
        // below.
        noDataRaceDateLayout.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);

            // Menu titles are the yyyymmdd-style dates, so a chosen title can be used directly as
            // currentDate.
            if(appBasicInfo != null && appBasicInfo.getRaceDateList() != null && appBasicInfo.getRaceDateList().size() > 0){
                for(int i = 0; i < appBasicInfo.getRaceDateList().size(); i++){
                    String raceDate = appBasicInfo.getRaceDateList().get(i).getAsString();
                    Date date = DateHelper.strToDate(raceDate);
                    popupMenu.getMenu().add(DateHelper.dateToStr_yyyymmdd(date));
                }
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                // currentDate changes before any data exists, so the receiver's date check accepts
                // the matching download. A saved file is loaded at once and announced with a
                // refresh broadcast carrying its date; otherwise a download is requested.
                currentDate = item.getTitle().toString();
                if(AppManager.getInstance(getContext()).isFilePresent(currentDate)){
                    RaceDate raceDate = AppManager.getInstance(getContext()).updateRaceDateJsonAndGetRaceDate(currentDate);
                    Intent intent = new Intent();
                    intent.setAction("msg_race_date_json_refresh");
                    intent.putExtra("date", raceDate.getRaceDateString());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }else{
                    AppManager.getInstance(getContext()).getRaceDateJson(DateHelper.strToDate_yyyymmdd(currentDate));
                }
                return false;
            });
            popupMenu.show();
        });


        LinearLayout raceDateLayout = root.findViewById(R.id.layout_race_date);
        // Same picker as above, attached to the race header's date.
        raceDateLayout.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);

            if(appBasicInfo != null && appBasicInfo.getRaceDateList() != null && appBasicInfo.getRaceDateList().size() > 0){
                for(int i = 0; i < appBasicInfo.getRaceDateList().size(); i++){
                    String raceDate = appBasicInfo.getRaceDateList().get(i).getAsString();
                    Date date = DateHelper.strToDate(raceDate);
                    popupMenu.getMenu().add(DateHelper.dateToStr_yyyymmdd(date));
                }
            }
            popupMenu.setOnMenuItemClickListener(item -> {
                currentDate = item.getTitle().toString();
                if(AppManager.getInstance(getContext()).isFilePresent(currentDate)){
                    RaceDate raceDate = AppManager.getInstance(getContext()).updateRaceDateJsonAndGetRaceDate(currentDate);
                    Intent intent = new Intent();
                    intent.setAction("msg_race_date_json_refresh");
                    intent.putExtra("date", raceDate.getRaceDateString());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }else{
                    AppManager.getInstance(getContext()).getRaceDateJson(DateHelper.strToDate_yyyymmdd(currentDate));
                }
                return false;
            });
            popupMenu.show();
        });


        final TextView lastUpdate = root.findViewById(R.id.last_update);
        final TextView raceDate = root.findViewById(R.id.race_date);
        final TextView noDataRaceDate = root.findViewById(R.id.no_data_race_date);
        final TextView raceLocale = root.findViewById(R.id.race_locale);
        final TextView raceCourse = root.findViewById(R.id.race_course);
        final TextView top3JockeyText = root.findViewById(R.id.top3_jockey_text);
        final TextView top3Jockey0 = root.findViewById(R.id.top3_jockey0);
        final TextView top3Jockey1 = root.findViewById(R.id.top3_jockey1);
        final TextView top3Jockey2 = root.findViewById(R.id.top3_jockey2);
        final StatefulRecyclerView raceList = root.findViewById(R.id.race_list);

        // Observers are bound to the view lifecycle, so they detach when the view is destroyed
        // while the view model remains.
        racesOverviewViewModel.getLastUpdate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                lastUpdate.setText(s);
            }
        });

        racesOverviewViewModel.getRaceDate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                raceDate.setText(s);
            }
        });

        // A second observer on raceDate copies the same label to the no-data layout.
        racesOverviewViewModel.getRaceDate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                noDataRaceDate.setText(s);
            }
        });

        racesOverviewViewModel.getRaceLocale().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                raceLocale.setText(s);
            }
        });

        racesOverviewViewModel.getRaceCourse().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                raceCourse.setText(s);
            }
        });
        top3JockeyText.setText(R.string.jockey_prediction);
        racesOverviewViewModel.getTop3Jockey().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The value is a comma-separated list, and up to three names are shown in order.
                // Example: "A,B" sets the first two views and leaves the third with its previous
                // text.
                String[] list = s.split(",");
                if(list.length > 0)
                    top3Jockey0.setText(list[0]);
                if(1 < list.length)
                    top3Jockey1.setText(list[1]);
                if(2 < list.length)
                    top3Jockey2.setText(list[2]);
            }
        });

        racesOverviewViewModel.getRaceList().observe(getViewLifecycleOwner(), new Observer<ArrayList<RaceItem>>() {

            @Override
            public void onChanged(ArrayList<RaceItem> raceItems) {
                Log.i(getClass().getName(),"raceItems:  "+ raceItems.size());
                // Each item gets a click listener that opens the race detail, passing its race
                // number as argument "num". The premium listener does the same for premium users
                // and opens PurchaseActivity for others.
                for(RaceItem item: raceItems) {
                    item.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() instanceof MainActivity) {
                                final Bundle bundle = new Bundle();
                                bundle.putString("num", item.getRaceNum());
                                Fragment raceDetailFragment = new RaceDetailFragment();
                                raceDetailFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).initFragment(raceDetailFragment);
                            }
                        }
                    });

                    if(AppManager.getInstance(getContext()).isPremium()){
                        item.setPremiumListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() instanceof MainActivity) {
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("num", item.getRaceNum());
                                    Fragment raceDetailFragment = new RaceDetailFragment();
                                    raceDetailFragment.setArguments(bundle);
                                    ((MainActivity) getActivity()).initFragment(raceDetailFragment);
                                }
                            }
                        });
                    }else{
                        item.setPremiumListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
                // Replays the list's own saved state before the adapter is replaced.
                if (raceList.getLayoutManager() != null) {
                    raceList.onRestoreInstanceState(raceList.onSaveInstanceState());
                }
                // Each emission builds a new adapter and layout manager rather than updating the
                // old ones.
                raceListAdapter = new RaceListAdapter(getContext(),raceItems);

                // The width is read after layout through post, because the root's width is zero
                // until it has been measured and laid out.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        raceListAdapter.setScreenWidth(root.getWidth());
                    }
                });
                raceList.setLayoutManager(new LinearLayoutManager(getContext()));
                raceList.setAdapter(raceListAdapter);
                raceListAdapter.notifyDataSetChanged();
            }
        });
        return root;
    }
}
