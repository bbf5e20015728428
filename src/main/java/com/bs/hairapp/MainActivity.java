/*
 * Hosts the app's main screen: a top bar, a slide-out sidebar, a fragment container and a banner
 * ad. Content screens are swapped through initFragment, which first records the fragment in
 * AppManager, so back handling, the refresh button and the rebuild after a language change all
 * read that stored value. Local broadcasts, received only while the activity is resumed, reload
 * the races list, update the token counter and switch between premium (ads hidden) and free
 * (banner shown, rewarded ad loaded). Rewarded-ad load progress goes into AppViewModel's tips
 * status, where other screens can observe it.
 */
package com.bs.hairapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.adapter.SidebarAdapter;
import com.bs.hairapp.constant.PremiumType;
import com.bs.hairapp.constant.RewardAdStatus;
import com.bs.hairapp.fragment.home.HomeFragment;
import com.bs.hairapp.fragment.racedetail.RaceDetailFragment;
import com.bs.hairapp.fragment.racesoverview.RacesOverviewFragment;
import com.bs.hairapp.model.AppBasicInfo;
import com.bs.hairapp.model.AppViewModel;
import com.bs.hairapp.model.SidebarItem;
import com.bs.hairapp.util.AppManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; the language listeners and the ad calls use it.
     */
    private Context context;
    private AppManager appManager;

    private DrawerLayout drawer;
    private RecyclerView navigationView;
    private ImageView topRightRefresh;
    private ImageView topRightTokenIcon;
    private TextView topRightTokenText;
    private LinearLayout topRightToken;

    private ImageView topLeftMenu;
    private ImageView topLeftBack;

    /**
     * Built only when AppManager holds stored basic-info JSON; stays null otherwise.
     */
    private AppBasicInfo appBasicInfo;

    private AdView bannerAdView;
    /**
     * Replaced by a new instance each time createAndloadTipsRewardAd starts a load, so the getter
     * returns the most recent request, loaded or not.
     */
    private RewardedAd tipsRewardAd;

    private AppViewModel appViewModel;

    public AppViewModel getAppViewModel() {
        return appViewModel;
    }

    public RewardedAd getTipsRewardAd() {
        return tipsRewardAd;
    }

    @Override
    public void onBackPressed() {

        // An open drawer takes the back press first; race detail then goes back to the overview
        // instead of leaving; every other screen uses the default behaviour.
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else {
            if (appManager.getCurrentFragment() instanceof RaceDetailFragment) {
                initFragment(new RacesOverviewFragment());
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved locale is applied before super.onCreate and setContentView, so the layout and
        // strings inflate in the chosen language.
        appManager = AppManager.getInstance(this);
        appManager.initLocale();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.context = this;
        // ViewModel
        appViewModel = new ViewModelProvider(this).get(AppViewModel.class);
        // AppBasicInfo
        if (appManager.getAppBasicInfoJson()!=null){
            // The JSON is fetched a second time here, and the object is built only from a non-null
            // result.
            JsonObject appBasicInfoJson = appManager.getAppBasicInfoJson();
            if (appBasicInfoJson!=null){
                this.appBasicInfo = new AppBasicInfo(appBasicInfoJson);
            }
        }

        // UI - Top
        this.topLeftMenu = findViewById(R.id.top_left_menu);
        // Toggles the sidebar: an open drawer closes and a closed one opens.
        this.topLeftMenu.setOnClickListener(v -> {
            if (drawer.isDrawerOpen(navigationView)) {
                drawer.closeDrawer(navigationView);
            } else {
                drawer.openDrawer(navigationView);
            }
        });
        this.topLeftBack = findViewById(R.id.top_left_back);
        // The back arrow is shown only on race detail (see updateTopLeft) and leads to the
        // overview, like the back key.
        this.topLeftBack.setOnClickListener(v -> {
            initFragment(new RacesOverviewFragment());
        });

        this.topRightRefresh = findViewById(R.id.top_right_refresh);
        this.topRightRefresh.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_refresh_white,null));

        this.topRightToken = findViewById(R.id.top_right_token);
        this.topRightTokenIcon = findViewById(R.id.top_right_token_icon);
        this.topRightTokenIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_token,null));

        this.topRightTokenText = findViewById(R.id.top_right_token_text);
        this.topRightTokenText.setTextColor(getResources().getColor(R.color.white));

        // UI - Navigation
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // The sidebar takes 70% of the screen width, truncated to an int: on a 1080 px wide screen
        // it is 756 px.
        navigationView.getLayoutParams().width = (int) (width * 0.7F);
        navigationView.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        navigationView.setLayoutManager(linearLayoutManager);

        // drawer and navigationView must already be assigned here, because the sidebar listeners
        // and initFragment use them.
        setupSidebarAdapter();

        // UI - Banner
        this.bannerAdView = findViewById(R.id.ad_view);

        // The starting ad state comes from the stored premium flag; the premium-check broadcast
        // can change it later.
        if (appManager.isPremium()){
            disableBannerAd();
        } else {
            initAdView();
        }

        // DEFAULT PAGE
        initFragment((appManager.getCurrentFragment() == null) ? new HomeFragment() : appManager.getCurrentFragment());
        // Reads the fragment that initFragment has just stored, so the refresh button matches the
        // screen being shown.
        updateTopRightRefresh(appManager.getCurrentFragment());
        updateTopRightToken();
    }

    /**
     * Only registered between onResume and onPause, so a broadcast sent while the activity is
     * paused is never delivered here.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // A null action is mapped to the empty string, because switching on a null String
            // throws NullPointerException.
            String action = (intent.getAction() == null) ? "" : intent.getAction();
            switch (action) {
                case "msg_race_json_update":
                    Log.i(this.getClass().getName(), "MSG_RACE_JSON_UPDATE");
                    // The list is rebuilt, by replacing the overview with a new instance, only
                    // when the overview is the current screen.
                    if (appManager.getCurrentFragment() instanceof RacesOverviewFragment) {
                        initFragment(new RacesOverviewFragment());
                    }
                    break;
                case "msg_update_rewards_token":
                    updateTopRightToken();
                    break;
                case "msg_app_check_premium_finish":
                    Log.i(this.getClass().getName(), "MSG_APP_CHECK_PREMIUM_FINISH");
                    // A broadcast without a PremiumType extra counts as NONE, so the app falls
                    // back to the free path with ads.
                    if (intent.hasExtra(PremiumType.class.getName())){
                        appManager.setPremium((PremiumType) intent.getSerializableExtra(PremiumType.class.getName()));
                    } else {
                        appManager.setPremium(PremiumType.NONE);
                    }
                    updateTopRightToken();

                    // The premium flag just set decides whether to hide the banner or to load the
                    // banner and the rewarded ad.
                    if (appManager.isPremium()){
                        disableBannerAd();
                    } else {
                        initAdView();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        if (bannerAdView != null) bannerAdView.resume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_race_json_update");
        intentFilter.addAction("msg_app_check_premium_finish");
        intentFilter.addAction("msg_update_rewards_token");
        // Listens for the three actions handled by broadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) bannerAdView.pause();
        // Unregistered before super.onPause, the counterpart of the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (bannerAdView != null) bannerAdView.destroy();
        super.onDestroy();
    }

    /**
     * Builds the sidebar items in display order: app icon, races overview, language, realtime,
     * disclaimer and latest news. The listeners capture sidebarAdapter and fragmentManager, so
     * they act on this adapter instance and this activity's fragments.
     */
    protected void setupSidebarAdapter(){
        FragmentManager fragmentManager = getSupportFragmentManager();

        SidebarAdapter sidebarAdapter = new SidebarAdapter(this);
        ArrayList<SidebarItem> sidebarItems = new ArrayList<>();

        // sidebar item - icon
        sidebarItems.add(new SidebarItem(R.drawable.app_icon));

        // sidebar item - races overview
        sidebarItems.add(new SidebarItem(R.drawable.ic_horse, getResources().getString(R.string.title_races_overview), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(this.getClass().getName(), "Races Overview");
                initFragment(new RacesOverviewFragment());
            }
        }));

        // sidebar item - language
        ArrayList<String> langEntries = new ArrayList<>();
        ArrayList<String> langEntryValues = new ArrayList<>();
        ArrayList<View.OnClickListener> langOnClickListeners = new ArrayList<>();
        // langEntries, langEntryValues and langOnClickListeners are parallel lists: the key, the
        // shown label and the action at one index belong to the same language, and the index
        // matches the number passed to setLocale (0, 1, 2).
        langEntries.add("enUs");
        langEntryValues.add(getResources().getString(R.string.lang_en));
        langOnClickListeners.add(v->{
            appManager.setLocale(context, 0);
            if (drawer.isDrawerOpen(navigationView)) {
                drawer.closeDrawer(navigationView);
            }
            // recreate rebuilds the activity; onCreate then calls initLocale again and shows the
            // fragment stored in AppManager, so the same screen returns in the new language.
            recreate();
        });
        langEntries.add("zhHk");
        langEntryValues.add(getResources().getString(R.string.lang_hk));
        langOnClickListeners.add(v->{
            appManager.setLocale(context, 1);
            if (drawer.isDrawerOpen(navigationView)) {
                drawer.closeDrawer(navigationView);
            }
            recreate();
        });
        langEntries.add("zhCn");
        langEntryValues.add(getResources().getString(R.string.lang_cn));
        langOnClickListeners.add(v->{
            appManager.setLocale(context, 2);
            if (drawer.isDrawerOpen(navigationView)) {
                drawer.closeDrawer(navigationView);
            }
            recreate();
        });

        sidebarItems.add(new SidebarItem(SidebarItem.Type.LANG,getResources().getString(R.string.title_language),langEntries,langEntryValues,langOnClickListeners));

        // sidebar item - realtime
        ArrayList<String> realtimeEntries = new ArrayList<>();
        ArrayList<String> realtimeEntryValues = new ArrayList<>();
        ArrayList<View.OnClickListener> realtimeOnClickListeners = new ArrayList<>();
        realtimeEntries.add("on");
        realtimeEntryValues.add(getResources().getString(R.string.on));
        realtimeOnClickListeners.add(v->{
            appManager.setRealtime("on");
            // Unlike initFragment's callers, these listeners ask the FragmentManager for the
            // fragment in the container instead of reading AppManager's stored one.
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.host_fragment);
            if (currentFragment instanceof RaceDetailFragment) {
                // Realtime odds start right away only on race detail; on other screens only the
                // setting is saved.
                appManager.startRealtimeOdd();
            }
            // Redraws the sidebar so the realtime row shows the new choice.
            sidebarAdapter.notifyDataSetChanged();
        });

        realtimeEntries.add("off");
        realtimeEntryValues.add(getResources().getString(R.string.off));
        realtimeOnClickListeners.add(v->{
            appManager.setRealtime("off");
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.host_fragment);
            if (currentFragment instanceof RaceDetailFragment) {
                appManager.stopRealtimeOdd();
            }
            // Stops realtime odds only on race detail, then redraws the sidebar with the new
            // choice.
            sidebarAdapter.notifyDataSetChanged();
        });

        sidebarItems.add(new SidebarItem(SidebarItem.Type.REAL,getResources().getString(R.string.title_realtime),realtimeEntries,realtimeEntryValues,realtimeOnClickListeners));

        // sidebar item - disclaimer/latest news
        sidebarItems.add(new SidebarItem(R.drawable.ic_disclaimer, getResources().getString(R.string.title_disclaimer_latest_news), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFragment(new HomeFragment());
            }
        }));
        sidebarAdapter.setItems(sidebarItems);
        navigationView.setAdapter(sidebarAdapter);
    }

    /**
     * The fragment is recorded and the top bar updated before the transaction, so back handling
     * and the buttons already reflect the new screen even if the commit throws.
     */
    public void initFragment(Fragment fragment){
        appManager.setCurrentFragment(fragment);
        updateTopLeft(fragment);
        updateTopRightRefresh(fragment);

        // Closes the drawer, so picking a sidebar item also hides the sidebar.
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        }
        try {
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            // The arguments are enter, exit, pop-enter and pop-exit; the pop pair only plays when
            // a back stack is popped, and this transaction is not added to one.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in,  R.anim.fade_out, R.anim.fade_in, R.anim.slide_out);
            fragmentTransaction.replace(R.id.host_fragment, fragment);
            // Allows the switch after the state has been saved, for example when a broadcast
            // arrives late, instead of throwing IllegalStateException; such a change may be lost
            // if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void updateTopLeft(Fragment fragment){
        // The menu icon shows on every screen; the back arrow shows only on race detail.
        if (fragment instanceof RaceDetailFragment){
            this.topLeftMenu.setVisibility(View.VISIBLE);
            this.topLeftBack.setVisibility(View.VISIBLE);
        } else {
            this.topLeftMenu.setVisibility(View.VISIBLE);
            this.topLeftBack.setVisibility(View.GONE);
        }
    }

    protected void updateTopRightRefresh(Fragment fragment){
        // The click listener captures this fragment instance, so it is set again on each switch;
        // on other screens the button is hidden and its old listener stays attached.
        if (fragment instanceof RacesOverviewFragment){
            this.topRightRefresh.setVisibility(View.VISIBLE);
            this.topRightRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RacesOverviewFragment) fragment).refresh();
                }
            });
        } else if (fragment instanceof RaceDetailFragment){
            this.topRightRefresh.setVisibility(View.VISIBLE);
            this.topRightRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RaceDetailFragment) fragment).refresh();
                }
            });
        } else {
            this.topRightRefresh.setVisibility(View.GONE);
        }
    }

    protected void updateTopRightToken(){
        if (!appManager.isPremium()){
            this.topRightToken.setVisibility(View.VISIBLE);
            // Shows the stored reward token count, 0 when none is saved, only to non-premium
            // users.
            int token = appManager.getIntPref("pref_rewards_token",0);
            this.topRightTokenText.setText(token+"");
        } else {
            this.topRightToken.setVisibility(View.GONE);
        }
    }

    protected void initAdView(){
        // Requests from the listed test device receive test ads.
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Called again each time the premium check reports non-premium, so the SDK may be
        // initialized more than once.
        MobileAds.initialize(this.context);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Shown again in case disableBannerAd hid it while the app counted as premium.
        bannerAdView.setEnabled(true);
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.loadAd(adRequest);

        createAndloadTipsRewardAd();

    }

    public void createAndloadTipsRewardAd() {
        // A loaded ad is kept; when the ad is null, still loading or failed, a new one is created
        // and loaded.
        if (tipsRewardAd != null && tipsRewardAd.isLoaded()) return;

        Log.i("Admob", "createAndloadTipsRewardAd");
        // Observers see LOADING before the request starts; the callback then sets LOADED, NO_ADS
        // or NOT_LOAD.
        this.appViewModel.getTipsRewardStatus().setValue(RewardAdStatus.LOADING);

        AdRequest adRequest = new AdRequest.Builder().build();
        tipsRewardAd = new RewardedAd(this.context,getResources().getString(R.string.ad_tips_reward_unit_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                appViewModel.getTipsRewardStatus().setValue(RewardAdStatus.LOADED);
                Log.i("Admob", "Rewarded Ad Loaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                super.onRewardedAdFailedToLoad(adError);
                Log.i("Admob", "Rewarded Ad Load Error:"+adError.getCode());
                // A no-fill error gives NO_ADS, meaning no ad was available; any other error code
                // gives NOT_LOAD.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    appViewModel.getTipsRewardStatus().setValue(RewardAdStatus.NO_ADS);
                } else {
                    appViewModel.getTipsRewardStatus().setValue(RewardAdStatus.NOT_LOAD);
                }
            }
        };
        tipsRewardAd.loadAd(adRequest, adLoadCallback);
    }

    public void disableBannerAd(){
        // Posted to the UI thread so it can be called from a background thread; on the UI thread
        // it runs immediately.
        runOnUiThread(()->{
            bannerAdView.setEnabled(false);
            bannerAdView.setVisibility(View.GONE);
        });
    }
}
