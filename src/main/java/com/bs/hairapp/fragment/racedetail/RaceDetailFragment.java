/*
 * Shows the detail screen for one race, picked by the "num" argument as a 1-based position in the
 * day's race list held by the AppManager singleton. The race data goes into RaceDetailViewModel
 * through setupData, and LiveData observers copy each value into the views and rebuild the horse
 * table by hand. Fresh data arrives through two local broadcasts, which are registered in onResume
 * and unregistered in onPause, and through a delayed runnable that asks AppManager to fetch the
 * race date again. The QQP, tierce, QTT and win-percentage tips show either the tip itself or a
 * button, depending on RaceTipStatus and the token balance. The button spends tokens or opens the
 * premium purchase screen, and a rewarded ad button adds tokens.
 */
package com.bs.hairapp.fragment.racedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bs.hairapp.MainActivity;
import com.bs.hairapp.PurchaseActivity;
import com.bs.hairapp.R;
import com.bs.hairapp.constant.Constants;
import com.bs.hairapp.constant.RewardAdStatus;
import com.bs.hairapp.constant.TipType;
import com.bs.hairapp.dialog.PopupDialog;
import com.bs.hairapp.model.HorseItem;
import com.bs.hairapp.model.RaceDate;
import com.bs.hairapp.model.RaceItem;
import com.bs.hairapp.model.RaceTipStatus;
import com.bs.hairapp.service.DateHelper;
import com.bs.hairapp.util.AppManager;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RaceDetailFragment extends Fragment {

    /**
     * Action names the receiver below switches on. onResume adds both to its filter, and they
     * travel through LocalBroadcastManager, so only this process can deliver them.
     */
    private static final String MSG_RACE_DETAIL_UPDATE = "msg_race_detail_update";
    private static final String MSG_RACE_ODD_UPDATE = "msg_race_odd_update";
    /**
     * Pixel spacing shared by the body cells and the rotated win-tips button. A value of 20 gives
     * cell padding of 20 left, 10 top and bottom, and 40 right, and insets the button by 20 on
     * each side.
     */
    private static final int SCROLL_ICON_MARGIN = 20;

    private RaceDetailViewModel raceDetailViewModel;
    /**
     * Token icon shared by the earn-token button and every buy button's ImageSpan. onCreateView
     * sets its bounds once, before any of those uses.
     */
    private Drawable tokenImg;

    /**
     * 1-based race number as a string. It is parsed and reduced by one to index the race list, so
     * "3" selects the third entry. It is also passed as-is to setupData and to tip persistence.
     */
    private String num;
    /**
     * Race date string, set only in onCreateView when a RaceDate exists. updateRunnable parses it
     * with strToDate_yyyymmdd, and the detail broadcast uses it to look up the updated RaceDate.
     */
    private String currentDate;
    /**
     * Date handed to getRaceDateJson by refresh and by the swipe listener. A detail broadcast
     * replaces it with the updated race date.
     */
    private Date raceDate;
    /**
     * The race being shown. The horse list observer reads its result list, so it must be set
     * before that observer fires.
     */
    private RaceItem raceItem;
    private JsonObject data;
    /**
     * Created in onCreate, so posted runnables run on that thread's Looper. It only ever carries
     * updateRunnable.
     */
    private Handler handler;

    /**
     * Rotated button shown left of the horse table while win percentages are hidden. It is null
     * while they are shown, and updateWinTipsButtonText then does nothing.
     */
    private TextView winTipsPremiumView;
    private TextView qqpTips;
    private TextView tierceTips;
    private TextView qttTips;

    /**
     * The header and body are separate TableLayouts inside a horizontal scroller, so their column
     * widths are matched by hand in changeCellWidth. horseTableDetail holds the optional win-tips
     * button followed by the body table.
     */
    private HorizontalScrollView horseScrollView;
    private TableLayout horseTableHeader;
    private TableLayout horseTable;
    private LinearLayout horseTableDetail;

    private ImageView raceDot;
    private SwipeRefreshLayout swipe;

    /**
     * Asks AppManager for the race date JSON of currentDate. It only sends the request and does
     * not reschedule itself, so each post produces one request.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(this.getClass().getName(), "delay post : " + currentDate);
            AppManager.getInstance(getContext()).getRaceDateJson(DateHelper.strToDate_yyyymmdd(currentDate));
        }
    };

    /**
     * Reacts to the two actions registered in onResume. A detail update reloads the whole race,
     * and an odds update only refreshes the odds.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {


                // Switching on a null String throws NullPointerException, so a missing action
                // becomes "", which matches no case.
                String action = intent.getAction() == null ? "" : intent.getAction();
                switch (action) {
                    case MSG_RACE_DETAIL_UPDATE:
                        AppManager am = AppManager.getInstance(getContext());
                        Log.i(getClass().getName(), "MSG_RACE_DETAIL_UPDATE");
                        // Ends the swipe spinner started by onRefresh, even when no new RaceDate
                        // is found below.
                        swipe.setRefreshing(false);
                        // Merges the fetched JSON and returns the RaceDate for currentDate. When
                        // it returns null, nothing on screen changes.
                        RaceDate rd = am.updateRaceDateJsonAndGetRaceDate(currentDate);
                        if (rd != null) {
                            raceDate = rd.getRaceDateDate();
                            // Taken again before setupData, whose horse list observer reads its
                            // results.
                            raceItem = rd.getRaceArrayList(am.isPremium()).get(Integer.parseInt(num) - 1);
                            // The odds are read here but applied only after setupData has loaded
                            // the race. When they are null, the screen keeps what setupData
                            // produced.
                            JsonArray oddList = am.getCurrentRaceOdd(Integer.valueOf(num));
                            raceDetailViewModel.setupData(getContext(), rd, num);
                            // Re-emits the tip values so each tip observer re-checks purchase
                            // status and token balance against the reloaded data.
                            updateTipsButtonText();
                            if (oddList != null) {
                                raceDetailViewModel.updateOddData(oddList, am.getOddLastUpdateDateStr());
                            }
                        }
                        break;
                    case MSG_RACE_ODD_UPDATE:
                        // Only odds changed, so the race is not reloaded. The odds for this race
                        // number go straight to the view model.
                        AppManager am2 = AppManager.getInstance(getContext());
                        Log.i(getClass().getName(), "MSG_RACE_ODD_UPDATE");
                        JsonArray oddList = AppManager.getInstance(getContext()).getCurrentRaceOdd(Integer.valueOf(num));
                        if (oddList != null) {
                            raceDetailViewModel.updateOddData(oddList, am2.getOddLastUpdateDateStr());
                        }
                        break;
                }

            }

        }
    };

    /**
     * Requests the same fetch as a swipe, using raceDate, but without showing the refresh spinner.
     */
    public void refresh(){
        AppManager.getInstance(getContext()).getRaceDateJson(raceDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to "0" when the key is absent. When there are no arguments at all, num
            // stays null.
            num = getArguments().getString("num", "0");

        }

        // The no-argument Handler binds to the current thread's Looper. onCreate runs on the main
        // thread, so updateRunnable runs there too.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppManager am = AppManager.getInstance(getContext());
        // The realtime setting is compared case-insensitively, so "ON" also starts the odds feed.
        // onPause stops it unconditionally.
        if ("on".equalsIgnoreCase(am.getRealtime())){
            am.startRealtimeOdd();
        }
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(MSG_RACE_DETAIL_UPDATE);
        mIntentFilter.addAction(MSG_RACE_ODD_UPDATE);

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, mIntentFilter);

        // onCreateView may already have posted the runnable during the live window, and removing
        // it first keeps at most one pending. The delay is minutes converted to milliseconds, so 5
        // minutes gives 5 * 60 * 1000 = 300000 ms.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, AppManager.getInstance(getContext()).getRaceUpdateMinutes() * 60 * 1000);
    }


    @Override
    public void onPause() {
        // Cancels the pending fetch and stops realtime odds before unregistering, so nothing
        // scheduled by this screen keeps running while it is paused.
        handler.removeCallbacks(updateRunnable);
        AppManager.getInstance(getContext()).stopRealtimeOdd();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The bounds must be set because setCompoundDrawables and ImageSpan draw using the
        // drawable's own bounds.
        tokenImg = getResources().getDrawable(R.drawable.ic_token);
        tokenImg.setBounds(Constants.TOKEN_IMG_BOUNDS);
        raceDetailViewModel =
                new ViewModelProvider(this).get(RaceDetailViewModel.class);

        View root = inflater.inflate(R.layout.fragment_racedetail, container, false);
        MainActivity mainActivity = null;
        // Compares exact classes, so a subclass of MainActivity leaves mainActivity null. The
        // earn-token listener checks for null, but the reward status observer below dereferences
        // it directly.
        if (MainActivity.class.equals(getActivity().getClass())) {
            mainActivity = (MainActivity) getActivity();
        }

        raceDot = root.findViewById(R.id.race_dot);
        AppManager am = AppManager.getInstance(getContext());
        // With no current RaceDate, the view model is not set up, and raceItem, raceDate and
        // currentDate stay null.
        RaceDate rd = am.getCurrentRaceDate();
        if (rd != null) {
            raceDetailViewModel.setupData(getContext(), rd, num);
            raceItem = rd.getRaceArrayList(am.isPremium()).get(Integer.parseInt(num) - 1);
            raceDate = rd.getRaceDateDate();
            currentDate = rd.getRaceDateString();
            JsonArray oddList = am.getCurrentRaceOdd(Integer.valueOf(num));
            if (oddList != null) {
                raceDetailViewModel.updateOddData(oddList, am.getOddLastUpdateDateStr());
            }
            // Both strings start as the race date. The first and last races' times are then
            // appended to form the day's start and end, for example "date 13:00" and "date 18:00".
            String raceStartDate = rd.getRaceDateString();
            String raceEndDate = rd.getRaceDateString();
            List<RaceItem> racelist = rd.getRaceArrayList(AppManager.getInstance(getContext()).isPremium());
            if (racelist.size() > 0) {
                raceStartDate += " " + racelist.get(0).getRaceTime();
                raceEndDate += " " + racelist.get(racelist.size() - 1).getRaceTime();
                Log.i(getClass().getName(), "raceStartTime: " + raceStartDate);
                Log.i(getClass().getName(), "raceEndTime: " + raceEndDate);
                Date startTime = DateHelper.strToDateRaceDateTime(raceStartDate);
                Date endTime = DateHelper.strToDateRaceDateTime(raceEndDate);

                // Races are considered live from one hour before the first race until four hours after the last
                Calendar cToday = Calendar.getInstance();
                Calendar cStart = Calendar.getInstance();
                Calendar cEnd = Calendar.getInstance();
                cStart.setTime(startTime);
                cStart.add(Calendar.HOUR, -1);
                cEnd.setTime(endTime);
                cEnd.add(Calendar.HOUR, 4);
                // Both comparisons are strict. With races from 13:00 to 18:00, the dot is green
                // and periodic fetching is scheduled only between 12:00 and 22:00.
                if (cToday.after(cStart) && cToday.before(cEnd)) {
                    raceDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_green_dot, null));
                    handler.removeCallbacks(updateRunnable);
                    handler.postDelayed(updateRunnable, AppManager.getInstance(getContext()).getRaceUpdateMinutes() * 60 * 1000);
                } else {
                    raceDot.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_gray_dot, null));
                }

            }
        }

        // The pull gesture is disabled here. The listener below runs only if the view is enabled
        // elsewhere.
        swipe = root.findViewById(R.id.item_layout_swipe);
        swipe.setEnabled(false);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe.setRefreshing(true);
                AppManager.getInstance(getContext()).getRaceDateJson(raceDate);
            }

        });

        LinearLayout raceResultLegend = root.findViewById(R.id.race_result_legend);
        TextView raceLastUpdate = root.findViewById(R.id.race_last_update);
        TextView oddLastUpdate = root.findViewById(R.id.odd_last_update);
        // From here on in this method, raceDate names this TextView, not the field. The swipe
        // listener above still refers to the field because it is declared before this line.
        TextView raceDate = root.findViewById(R.id.race_date);
        TextView raceLocale = root.findViewById(R.id.race_locale);
        TextView raceCourse = root.findViewById(R.id.race_course);
        TextView top3JockeyText = root.findViewById(R.id.top3_jockey_text);
        TextView top3Jockey0 = root.findViewById(R.id.top3_jockey0);
        TextView top3Jockey1 = root.findViewById(R.id.top3_jockey1);
        TextView top3Jockey2 = root.findViewById(R.id.top3_jockey2);
        TextView raceNum = root.findViewById(R.id.item_race_num);
        TextView raceTimeClass = root.findViewById(R.id.item_race_time_class);
        TextView raceDist = root.findViewById(R.id.item_race_dist);
        TextView raceDistColor = root.findViewById(R.id.item_race_dist_color);

        horseScrollView = root.findViewById(R.id.horse_scroll_view);
        horseTableHeader = root.findViewById(R.id.horse_table_header);
        horseTable = root.findViewById(R.id.horse_table);
        horseTableDetail = root.findViewById(R.id.horse_table_detail);


        TextView horseTipsLegend = root.findViewById(R.id.item_horse_tips_legend);
        Drawable star = getResources().getDrawable(R.drawable.star);
        star.setBounds(Constants.STAR_IMG_BOUNDS);
        horseTipsLegend.setCompoundDrawables(star, null, null, null);

        qqpTips = root.findViewById(R.id.item_qqp_tips);
        tierceTips = root.findViewById(R.id.item_tierce_tips);
        qttTips = root.findViewById(R.id.item_qtt_tips);


        TextView earnTokenButton = root.findViewById(R.id.btn_earn_token);
        earnTokenButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_background, null));
        // The listener receives mainActivity, which may be null, and then does nothing when
        // clicked.
        earnTokenButton.setOnClickListener(getEarnTokenBtnClickListener(mainActivity));
        mainActivity.getAppViewModel().getTipsRewardStatus().observe(getViewLifecycleOwner(), new Observer<RewardAdStatus>() {
            @Override
            public void onChanged(RewardAdStatus tipsRewardStatus) {
                // Only LOADED enables the button and shows the token icon. Every other status
                // disables it and clears the icon.
                switch (tipsRewardStatus) {
                    case LOADING:
                        earnTokenButton.setEnabled(false);
                        earnTokenButton.setText(R.string.btn_loading);
                        earnTokenButton.setCompoundDrawables(null, null, null, null);
                        break;
                    case LOADED:
                        earnTokenButton.setEnabled(true);
                        earnTokenButton.setText(R.string.btn_earn_token);
                        earnTokenButton.setCompoundDrawables(null, null, tokenImg, null);
                        break;
                    case NO_ADS:
                        earnTokenButton.setEnabled(false);
                        earnTokenButton.setText(R.string.btn_no_ads);
                        earnTokenButton.setCompoundDrawables(null, null, null, null);
                        break;
                    default:
                        earnTokenButton.setEnabled(false);
                        earnTokenButton.setText("");
                        earnTokenButton.setCompoundDrawables(null, null, null, null);
                        break;
                }

                Log.i("Admob", "Tips reward status change: " + tipsRewardStatus.name());
            }
        });
        // Premium users never see the earn-token button, though its status observer keeps running.
        if (am.isPremium()) {
            earnTokenButton.setVisibility(View.GONE);
        } else {
            earnTokenButton.setVisibility(View.VISIBLE);
        }

        raceDetailViewModel.getRaceLastUpdate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceLastUpdate.setText(s);
            }
        });

        raceDetailViewModel.getOddLastUpdate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                oddLastUpdate.setText(s);
            }
        });

        raceDetailViewModel.getRaceDate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceDate.setText(s);
            }
        });

        raceDetailViewModel.getRaceLocale().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceLocale.setText(s);
            }
        });

        raceDetailViewModel.getRaceCourse().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceCourse.setText(s);
            }
        });
        top3JockeyText.setText(R.string.jockey_prediction);
        raceDetailViewModel.getTop3Jockey().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Splits on "," without trimming, so "A, B" yields "A" and " B". Views with no
                // matching entry keep their previous text; for example, "A,B" leaves the third
                // jockey unchanged.
                String[] jockeyArray = s.split(",");
                if (jockeyArray.length > 0) {
                    top3Jockey0.setText(jockeyArray[0]);
                }
                if (1 < jockeyArray.length) {
                    top3Jockey1.setText(jockeyArray[1]);
                }
                if (2 < jockeyArray.length) {
                    top3Jockey2.setText(jockeyArray[2]);
                }
            }
        });

        raceDetailViewModel.getRaceNum().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceNum.setText(s);
            }
        });

        raceDetailViewModel.getRaceTimeClass().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceTimeClass.setText(s);
            }
        });

        raceDetailViewModel.getRaceDist().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                raceDist.setText(s);
                // Removes the unit string R.string.m from the displayed text and parses the rest.
                // Any other leftover text makes parseDouble throw NumberFormatException.
                double dist = Double.parseDouble(raceDist.getText().toString().replace(getResources().getString(R.string.m), ""));

                // Bar width is proportional to the distance, with 2400 m filling half the view
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so root has a measured width. With a 1080 px root and a 1200 m
                        // race, the bar is 1200 / 2400 * 540 = 270 px wide.
                        raceDistColor.getLayoutParams().width = (int) (dist / 2400.0 * (root.getWidth() / 2));
                        // getRaceDistColor holds a color resource id, which is resolved here.
                        raceDistColor.setBackgroundColor(getResources().getColor(raceDetailViewModel.getRaceDistColor().getValue()));
                    }
                });
            }
        });

        raceDetailViewModel.getHorseList().observe(getViewLifecycleOwner(), new Observer<List<HorseItem>>() {
            @Override
            public void onChanged(List<HorseItem> horseItems) {
                // Saves the horizontal scroll position before the table is torn down.
                // changeCellWidth restores it after the new widths apply.
                int sx = horseScrollView.getScrollX();
                horseTableHeader.removeAllViews();
                horseTable.removeAllViews();
                horseTableDetail.removeAllViews();
                AppManager am = AppManager.getInstance(getContext());
                TableRow headerRow = new TableRow(getContext());
                // The header always has five columns, including win percentage, even when the body
                // omits that column. changeCellWidth depends on this fixed order.
                headerRow.addView(headerRowColumn(getContext(), getResources().getString(R.string.win_percentage)));
                headerRow.addView(headerRowColumn(getContext(), getResources().getString(R.string.horse_num)));
                headerRow.addView(headerRowColumn(getContext(), getResources().getString(R.string.jockey)));
                headerRow.addView(headerRowColumn(getContext(), getResources().getString(R.string.win_odd)));
                headerRow.addView(headerRowColumn(getContext(), getResources().getString(R.string.pl_odd)));
                horseTableHeader.addView(headerRow);

                // Race results exist only when the result list is non-empty, and the legend is
                // shown only then.
                if (TextUtils.isEmpty(raceItem.getHorseResultList())) {
                    raceResultLegend.setVisibility(View.GONE);
                } else {
                    raceResultLegend.setVisibility(View.VISIBLE);
                }

                // Win percentages are shown when they were bought or when the race already has
                // results.
                boolean showWinPercent = raceDetailViewModel.getTipStatus().isWinPercent()
                        || !TextUtils.isEmpty(raceItem.getHorseResultList());

                if (showWinPercent) {
                    // Clearing the reference stops updateWinTipsButtonText from changing a button
                    // that is no longer in the layout.
                    winTipsPremiumView = null;
                } else {
                    // Added as child 0 of horseTableDetail, before the body table. changeCellWidth
                    // relies on that index to find and size the button.
                    horseTableDetail.addView(getVerticalPremiumBtnLayout());
                }

                // Finishing order as horse numbers separated by ", "; for example, "5, 2, 9, 1"
                // marks horse 5 as first. An empty result list splits to a single empty string,
                // which matches no real horse number.
                String[] top4HorseNum = raceItem.getHorseResultList().split(", ");
                Log.i(this.getClass().getName(), raceItem.getHorseResultList());
                for (HorseItem horseItem : horseItems) {
                    // Body cells follow the header order: optional win percentage, horse, jockey,
                    // win odds, place odds. Without the win column, each row has four cells.
                    TableRow row = new TableRow(getContext());
                    if (showWinPercent) {
                        TextView winPercentColumn = rowColumn(getContext(), horseItem.getWinPercent(), Gravity.CENTER);
                        winPercentColumn.setTypeface(null, Typeface.BOLD);
                        row.addView(winPercentColumn);
                    }


                    // Only the first four places get a rank status, which getHorseDespTableCell
                    // maps to a color and border.
                    if (top4HorseNum.length > 0 && horseItem.getHorseNum().equals(top4HorseNum[0])) {
                        row.addView(getHorseDespTableCell(getContext(), horseItem.getFullHorseDesp(am.getLocale()), horseItem.isTop4Tips(),"1"));
                    } else if (1 < top4HorseNum.length && horseItem.getHorseNum().equals(top4HorseNum[1])) {
                        row.addView(getHorseDespTableCell(getContext(), horseItem.getFullHorseDesp(am.getLocale()), horseItem.isTop4Tips(),"2"));
                    } else if (2 < top4HorseNum.length && horseItem.getHorseNum().equals(top4HorseNum[2])) {
                        row.addView(getHorseDespTableCell(getContext(), horseItem.getFullHorseDesp(am.getLocale()), horseItem.isTop4Tips(),"3"));
                    } else if (3 < top4HorseNum.length && horseItem.getHorseNum().equals(top4HorseNum[3])) {
                        row.addView(getHorseDespTableCell(getContext(), horseItem.getFullHorseDesp(am.getLocale()), horseItem.isTop4Tips(),"4"));
                    } else {
                        row.addView(getHorseDespTableCell(getContext(), horseItem.getFullHorseDesp(am.getLocale()), horseItem.isTop4Tips()));
                    }
                    row.addView(rowColumn(getContext(), horseItem.getJockeyName(am.getLocale()), Gravity.CENTER));

                    // Empty or null odds are shown as "-".
                    row.addView(rowColumn(getContext(), TextUtils.isEmpty(horseItem.getWinOdd())?"-":horseItem.getWinOdd(), Gravity.CENTER));
                    row.addView(rowColumn(getContext(), TextUtils.isEmpty(horseItem.getPlaOdd())?"-":horseItem.getPlaOdd(), Gravity.CENTER));

                    horseTable.addView(row);


                }
                // horseTableDetail.removeAllViews detached the body table, so it is added back
                // here. Adding it after the optional button keeps the button at index 0.
                horseTableDetail.addView(horseTable);
                changeCellWidth(root, sx, showWinPercent);



            }
        });

        raceDetailViewModel.getQqpTips().observe(getViewLifecycleOwner(), getTipObserver(TipType.QQP));
        raceDetailViewModel.getTierceTips().observe(getViewLifecycleOwner(), getTipObserver(TipType.TRC));
        raceDetailViewModel.getQttTips().observe(getViewLifecycleOwner(), getTipObserver(TipType.QTT));


        return root;
    }

    /**
     * Captures the AppManager when the observer is built. The token count and tip status are read
     * on each change, so re-emitting a value re-evaluates the purchase state.
     */
    private Observer<String> getTipObserver(TipType tipType) {
        AppManager am = AppManager.getInstance(getContext());
        return new Observer<String>() {
            @Override
            public void onChanged(String s) {
                int token = am.getToken();
                RaceTipStatus status = raceDetailViewModel.getTipStatus();
                boolean isBoughtOrPremium = false;
                switch (tipType) {
                    case QQP:
                        isBoughtOrPremium = status.isQqpTips();
                        break;
                    case TRC:
                        isBoughtOrPremium = status.isTierceTips();
                        break;
                    case QTT:
                        isBoughtOrPremium = status.isQttTips();
                        break;
                }
                final View v;
                // Only QQP, TRC and QTT have a view here. The WIN tip uses winTipsPremiumView
                // through updateWinTipsButtonText.
                switch (tipType) {
                    case QQP:
                        v = qqpTips;
                        break;
                    case TRC:
                        v = tierceTips;
                        break;
                    case QTT:
                        v = qttTips;
                        break;
                    default:
                        v = null;
                        break;
                }
                // Once bought, the view shows the tip text, loses its click handler and token
                // icon, and gets the plain tip border.
                if (isBoughtOrPremium) {

                    ((TextView)v).setText(s);
                    v.setOnClickListener(null);
                    ((TextView)v).setCompoundDrawables(null, null, null, null);
                    v.setBackgroundColor(getResources().getColor(R.color.white));
                    v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_tip_border, null));

                } else {
                    // Not bought: with enough tokens, for example 5 tokens against a cost of 3,
                    // the view becomes a buy button; otherwise it becomes an upgrade-to-premium
                    // button.
                    int tipTokenRequire = am.getTokenRequire(tipType);
                    v.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_background, null));
                    if (token >= tipTokenRequire) {

                        updateViewToBuyToken((TextView)v, tipType, tipTokenRequire);
                    } else {
                        updateViewToBuyPremium((TextView)v, tipType);
                    }
                }
            }
        };
    }



    /**
     * Setting a MutableLiveData to its own value still notifies active observers, which makes
     * every tip view redraw with the current status and balance. It must be called on the main
     * thread.
     */
    private void updateTipsButtonText() {
        Log.i("AndroidBillingService", "updateTipsButtonText");
        raceDetailViewModel.getQqpTips().setValue(raceDetailViewModel.getQqpTips().getValue());
        raceDetailViewModel.getTierceTips().setValue(raceDetailViewModel.getTierceTips().getValue());
        raceDetailViewModel.getQttTips().setValue(raceDetailViewModel.getQttTips().getValue());
        updateWinTipsButtonText();
    }

    /**
     * If win percentages are now bought, re-emitting the horse list rebuilds the table with the
     * win column, and that rebuild clears winTipsPremiumView. Otherwise only the button label is
     * refreshed.
     */
    private void updateWinTipsButtonText() {
        if (winTipsPremiumView != null) {
            if (raceDetailViewModel.getTipStatus().isWinPercent()) {
                raceDetailViewModel.getHorseList().setValue(raceDetailViewModel.getHorseList().getValue());
            } else {
                AppManager am = AppManager.getInstance(getContext());
                int token = am.getToken();
                int tipTokenRequire = am.getTokenRequire(TipType.WIN);
                if (token >= tipTokenRequire) {
                    updateViewToBuyToken(winTipsPremiumView, TipType.WIN, tipTokenRequire);
                } else {
                    updateViewToBuyPremium(winTipsPremiumView, TipType.WIN);

                }
            }
        }
    }

    /**
     * The field is assigned before updateWinTipsButtonText runs, so that method's null check
     * passes and the button gets its label and click handler right away.
     */
    private LinearLayout getVerticalPremiumBtnLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        winTipsPremiumView = new TextView(getContext());
        winTipsPremiumView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.button_background, null));
        winTipsPremiumView.setTextColor(getResources().getColor(R.color.colorFontDarkContent));
        // The button is turned on its side to fit the narrow column. Its final size and offsets
        // are set in changeCellWidth once the table has been measured.
        winTipsPremiumView.setRotation(90f);
        winTipsPremiumView.setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);
        winTipsPremiumView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        updateWinTipsButtonText();
        layout.addView(winTipsPremiumView);
        return layout;
    }

    /**
     * Header cells use wider padding than body cells and at most two lines of 18 sp text. Their
     * measured widths become the starting column widths in changeCellWidth.
     */
    private TextView headerRowColumn(Context context, String input) {
        TextView cell = new TextView(context);
        cell.setPadding(40, 5, 40, 5);
        cell.setGravity(Gravity.CENTER);
        cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_headercell_border, null));
        cell.setTextColor(getResources().getColor(R.color.colorFontLight));
        cell.setTextSize(18);
        cell.setMaxLines(2);
        cell.setText(input);

        return cell;
    }

    private TextView getHorseDespTableCell(Context context, String input, boolean isTop4Tips) {
        return getHorseDespTableCell(context, input, isTop4Tips, "");
    }


    /**
     * top4Status values "1" to "4" select the color and border for that finishing place, and any
     * other value, including "", gives a normal cell. A transparent drawable replaces the star for
     * unstarred horses, so every name starts at the same offset.
     */
    private TextView getHorseDespTableCell(Context context, String input, boolean isTop4Tips, String top4Status) {
        TextView cell = new TextView(context);
        cell.setPadding(SCROLL_ICON_MARGIN, SCROLL_ICON_MARGIN / 2, SCROLL_ICON_MARGIN * 2, SCROLL_ICON_MARGIN / 2);
        cell.setGravity(Gravity.LEFT);

        Drawable star = isTop4Tips ? getResources().getDrawable(R.drawable.star) : new ColorDrawable(Color.TRANSPARENT);
        star.setBounds(Constants.STAR_IMG_BOUNDS);
        cell.setCompoundDrawables(star, null, null, null);
        if ("1".equals(top4Status)) {
            cell.setTypeface(null, Typeface.BOLD_ITALIC);
            cell.setTextColor(getResources().getColor(R.color.horse_0));
            cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_result_0_border, null));
        } else if ("2".equals(top4Status)) {
            cell.setTypeface(null, Typeface.BOLD_ITALIC);
            cell.setTextColor(getResources().getColor(R.color.horse_1));
            cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_result_1_border, null));
        } else if ("3".equals(top4Status)) {
            cell.setTypeface(null, Typeface.BOLD_ITALIC);
            cell.setTextColor(getResources().getColor(R.color.horse_2));
            cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_result_2_border, null));
        } else if ("4".equals(top4Status)) {
            cell.setTypeface(null, Typeface.BOLD_ITALIC);
            cell.setTextColor(getResources().getColor(R.color.horse_3));
            cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_result_3_border, null));
        } else {
            cell.setTypeface(null, Typeface.NORMAL);
            cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_tablecell_border, null));
        }

        cell.setText(input);

        return cell;
    }

    private TextView rowColumn(Context context, String input, int gravity) {
        TextView cell = new TextView(context);
        cell.setPadding(SCROLL_ICON_MARGIN, SCROLL_ICON_MARGIN / 2 , SCROLL_ICON_MARGIN * 2, SCROLL_ICON_MARGIN / 2);
        cell.setGravity(gravity);
        cell.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.horse_tablecell_border, null));
        cell.setText(input);

        return cell;
    }


    /**
     * The header and body are separate tables that do not share column widths. This method posts a
     * pass after layout that takes the widest cell per column and applies it to both tables.
     */
    private void changeCellWidth(View root, int sx, boolean showWinPercent) {

        ArrayList<Integer> maxWidthList = new ArrayList<>();
        root.post(new Runnable() {
            @Override
            public void run() {
                //Fill Header row width
                for (int i = 0; i < horseTableHeader.getChildCount(); i++) {
                    TableRow row = null;
                    if (horseTableHeader.getChildAt(i) instanceof TableRow) {
                        row = (TableRow) horseTableHeader.getChildAt(i);
                    }
                    for (int j = 0; j < row.getChildCount(); j++) {
                        // Inserting at j fills the list in column order from the single header
                        // row, giving five entries.
                        maxWidthList.add(j, row.getChildAt(j).getWidth());
                    }
                }

                //Fill Max row width; without the win % column, body cells map one header column to the right
                for (int i = 0; i < horseTable.getChildCount(); i++) {
                    TableRow row = null;
                    if (horseTable.getChildAt(i) instanceof TableRow) {
                        row = (TableRow) horseTable.getChildAt(i);
                    }
                    for (int j = 0; j < row.getChildCount(); j++) {
                        int width = row.getChildAt(j).getWidth();
                        // Without the win column, body cell j belongs to header column j + 1; for
                        // example, the horse cell at 0 maps to header index 1.
                        int index = showWinPercent ? j : j + 1;
                        if (width > maxWidthList.get(index)) {
                            maxWidthList.set(index, width);
                        }
                    }
                }


                //Set Header
                for (int i = 0; i < horseTableHeader.getChildCount(); i++) {
                    TableRow row = null;
                    if (horseTableHeader.getChildAt(i) instanceof TableRow) {
                        row = (TableRow) horseTableHeader.getChildAt(i);
                    }
                    for (int j = 0; j < row.getChildCount(); j++) {
                        // Each header cell gets the final width of its column, so it lines up with
                        // the body cells.
                        row.getChildAt(j).setLayoutParams(new TableRow.LayoutParams(maxWidthList.get(j), TableRow.LayoutParams.MATCH_PARENT));
                    }
                }


                //Set Table
                for (int i = 0; i < horseTable.getChildCount(); i++) {
                    TableRow row = null;
                    if (horseTable.getChildAt(i) instanceof TableRow) {
                        row = (TableRow) horseTable.getChildAt(i);
                    }
                    for (int j = 0; j < row.getChildCount(); j++) {
                        int index = showWinPercent ? j : j + 1;
                        row.getChildAt(j).setLayoutParams(new TableRow.LayoutParams(maxWidthList.get(index), TableRow.LayoutParams.MATCH_PARENT));
                    }
                }


                // With win percentages hidden, the button layout at index 0 takes the width of the
                // header's win column.
                if (!showWinPercent) {
                    if (horseTableDetail.getChildCount() > 0 && maxWidthList.size() > 0) {
                        LinearLayout cell = (LinearLayout) horseTableDetail.getChildAt(0);
                        cell.setLayoutParams(new LinearLayout.LayoutParams(maxWidthList.get(0), LinearLayout.LayoutParams.MATCH_PARENT));
                        if (cell.getChildCount() > 0) {
                            // The button is rotated 90 degrees, so swap its size and shift it back into the column
                            View tipBtn = cell.getChildAt(0);
                            // For a 140 px column and a 600 px cell height, newWidth is 100 and
                            // newHeight is 560. The view is laid out 560 wide and 100 tall, then
                            // rotated.
                            int newHeight = cell.getHeight() - (2 * SCROLL_ICON_MARGIN);
                            int newWidth = maxWidthList.get(0) - (2 * SCROLL_ICON_MARGIN);
                            // Rotation turns the view around its own center at (280, 50).
                            // Translating by -210 and 250 moves that center to (70, 300), the
                            // middle of the 140 by 600 column.
                            tipBtn.setTranslationX(((newWidth - newHeight) /2) + SCROLL_ICON_MARGIN);
                            tipBtn.setTranslationY(((newHeight - newWidth) /2) + SCROLL_ICON_MARGIN);
                            tipBtn.setLayoutParams(new LinearLayout.LayoutParams(newHeight, newWidth));
                        }
                    }
                }

                // Posted again so the scroll is restored only after the new layout parameters have
                // taken effect.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        horseScrollView.scrollTo(sx, horseScrollView.getScrollY());
                    }
                });
            }
        });
    }


    /**
     * Shows the upgrade label without an icon. Clicking opens PurchaseActivity; the tip type is
     * used only in the log.
     */
    private void updateViewToBuyPremium(TextView v, TipType tipType) {
        v.setText(getContext().getResources().getString(R.string.upgrade_premium));
        v.setCompoundDrawables(null, null, null, null);
        v.setOnClickListener(view -> {
            Log.i(this.getClass().getName(), tipType.toString() + " Upgrade Premium Button Cicked!");
            Intent intent = new Intent(getActivity(), PurchaseActivity.class);
            getActivity().startActivity(intent);
        });
    }

    private void updateViewToBuyToken(TextView v, TipType tipType, int tokenRequire) {
        AppManager am = AppManager.getInstance(getContext());
        // Builds the text from the buy label, the cost and two trailing spaces. The ImageSpan
        // replaces the last space with the token icon, so a cost of 3 reads as the label, then 3,
        // a space and the icon.
        String buyTips = getContext().getResources().getString(R.string.dialog_buy) + " " + tokenRequire + "  ";
        SpannableString str = new SpannableString(buyTips);
        ImageSpan span = new ImageSpan(tokenImg, ImageSpan.ALIGN_BOTTOM);
        str.setSpan(span, buyTips.length() - 1, buyTips.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        v.setText(str);


        // Each click opens a new PopupDialog for this tip type. Buying sets the matching status
        // flag, saves the status for this race number, deducts the cost and redraws the buttons.
        v.setOnClickListener(view -> {
            PopupDialog popupDialog = new PopupDialog(getContext(), tipType);
            popupDialog.setBuyButtonListener(v2 -> {
                switch (tipType) {
                    case QQP:
                        raceDetailViewModel.getTipStatus().setQqpTips(true);
                        break;
                    case TRC:
                        raceDetailViewModel.getTipStatus().setTierceTips(true);
                        break;
                    case QTT:
                        raceDetailViewModel.getTipStatus().setQttTips(true);
                        break;
                    case WIN:
                        raceDetailViewModel.getTipStatus().setWinPercent(true);
                        break;
                    default:
                        break;
                }
                // The flag is set before the status is saved and before updateTipsButtonText runs,
                // so both the saved file and the observers see the tip as bought.
                am.updateRaceTipsJsonAndFile(Integer.parseInt(num), raceDetailViewModel.getTipStatus());
                // The cost is passed as a negative amount, so a cost of 3 reduces the balance by
                // 3.
                am.updateToken((-1) * tokenRequire);
                updateTipsButtonText();
                popupDialog.dismiss();
            });

            popupDialog.setUpgradeButtonListener(v2 -> {
                Log.i(this.getClass().getName(), tipType.toString() + " Upgrade Premium Button Cicked!");
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                getActivity().startActivity(intent);
            });
            popupDialog.show();

        });
    }

    /**
     * Does nothing without a MainActivity. If the ad is not loaded, it asks the activity to load
     * one; the button state then follows the reward status LiveData.
     */
    private View.OnClickListener getEarnTokenBtnClickListener(MainActivity mainActivity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null) {
                    RewardedAd rewardedAd = mainActivity.getTipsRewardAd();
                    Log.i("Admob", "earn token clicked, isLoad: " + rewardedAd.isLoaded());
                    if (rewardedAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                // User earned reward.
                                Log.i("Admob", "#" + reward.getAmount() + " of " + reward.getType() + " earned ");
                                // Adds the reward amount to the balance, then redraws the tip
                                // buttons, so a buy button can replace an upgrade button once
                                // enough tokens are held.
                                AppManager.getInstance(getContext()).updateToken(reward.getAmount());
                                updateTipsButtonText();

                            }

                            @Override
                            public void onRewardedAdClosed() {
                                super.onRewardedAdClosed();
                                // A shown rewarded ad cannot be shown again, so closing it starts
                                // loading the next one.
                                mainActivity.createAndloadTipsRewardAd();
                            }
                        };
                        rewardedAd.show(mainActivity, adCallback);

                    } else {
                        mainActivity.createAndloadTipsRewardAd();
                    }


                }
            }
        };
    }


}
