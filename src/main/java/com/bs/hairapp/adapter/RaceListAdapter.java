/*
 * Binds one card per RaceItem: race number, time and class, a distance label with a coloured bar
 * scaled to the distance, and the first four win tips. Each card also shows either a premium tips
 * button or the first four results. The bar width depends on screenWidth, which the owner supplies
 * through setScreenWidth and which is 0 until then. Locale-dependent text and the premium flag
 * come from AppManager, and taps go to listeners carried by each RaceItem.
 */
package com.bs.hairapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.R;
import com.bs.hairapp.model.RaceItem;
import com.bs.hairapp.util.AppManager;

import java.util.ArrayList;

public class RaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<RaceItem> items;
    /**
     * Half of this value is the bar width for a distance of 2400; bars scale linearly from there.
     */
    private int screenWidth = 0;

    public RaceListAdapter(Context context, ArrayList<RaceItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Item(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = (Item) holder;
        final RaceItem raceItem = items.get(position);

        // The row's click action is taken from the RaceItem, so each row's action is set when the
        // list is built.
        item.view.setOnClickListener(raceItem.getListener());
        item.raceNum.setText(raceItem.getRaceNum());
        item.raceTimeClass.setText(raceItem.getRaceTime() + ", " + raceItem.getRaceClass(AppManager.getInstance(context).getLocale()));
        item.raceDist.setText(raceItem.getRaceDist() + context.getResources().getString(R.string.m));
        // Bar sizing is posted to run later on the UI thread. screenWidth / 2 is integer division:
        // with screenWidth 1080 and distance 1200 the bar is (1200 / 2400) * 540 = 270 wide, and
        // with screenWidth 0 it is 0.
        item.raceDist.post(new Runnable() {
            @Override
            public void run() {
                item.raceDistColor.getLayoutParams().width = (int) ((raceItem.getRaceDistDouble() / 2400) * (screenWidth / 2));
                // -1 marks no track and clears the bar's colour; any other value is used as a
                // colour resource id.
                if (raceItem.getRaceTrack() != -1) {
                    item.raceDistColor.setBackgroundColor(context.getResources().getColor(raceItem.getRaceTrack()));
                } else {
                    item.raceDistColor.setBackground(null);
                }
            }
        });
        item.horsesTipsText.setText(R.string.horse_prediction);
        // Tips arrive as one comma-separated string whose first four parts fill the four slots.
        // Slots past the end are set empty so a recycled row keeps no old tips; for example "3,8"
        // fills slots 0 and 1 and clears 2 and 3.
        String[] raceTipList = raceItem.getTips("win", AppManager.getInstance(context).getLocale()).split(",");
        if (raceTipList.length > 0)
            item.horsesTips0.setText(raceTipList[0]);
        if (1 < raceTipList.length)
            item.horsesTips1.setText(raceTipList[1]);
        else
            item.horsesTips1.setText("");
        if (2 < raceTipList.length)
            item.horsesTips2.setText(raceTipList[2]);
        else
            item.horsesTips2.setText("");
        if (3 < raceTipList.length)
            item.horsesTips3.setText(raceTipList[3]);
        else
            item.horsesTips3.setText("");
        // An empty result string shows the tips layout with the premium button; any results hide
        // it and show the results layout instead.
        if (raceItem.getHorseResultList().isEmpty()) {
            item.raceTipLayout.setVisibility(LinearLayout.VISIBLE);
            item.raceResultLayout.setVisibility(LinearLayout.GONE);
            item.othersTipsText.setText(R.string.bet_prediction);
            // Premium users see the see-tips label, and others get the upgrade label on a button
            // background. Both cases use the RaceItem's premium listener.
            if (AppManager.getInstance(context).isPremium()) {
                item.othersTips.setText(R.string.see_tips);
            } else {
                item.othersTips.setText(R.string.upgrade_premium);
                item.othersTips.setBackground(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.button_background, null));
            }
            item.othersTips.setOnClickListener(raceItem.getPremiumListener());
        } else {
            item.raceTipLayout.setVisibility(LinearLayout.GONE);
            item.raceResultLayout.setVisibility(LinearLayout.VISIBLE);
            item.othersTipsText.setText(R.string.race_result);
            // Results use the same comma split and slot clearing as the tips above.
            String[] raceResultList = raceItem.getHorseResultList().split(",");
            if (raceResultList.length > 0)
                item.horseResult0.setText(raceResultList[0]);
            if (1 < raceResultList.length)
                item.horseResult1.setText(raceResultList[1]);
            else
                item.horseResult1.setText("");
            if (2 < raceResultList.length)
                item.horseResult2.setText(raceResultList[2]);
            else
                item.horseResult2.setText("");
            if (3 < raceResultList.length)
                item.horseResult3.setText(raceResultList[3]);
            else
                item.horseResult3.setText("");
        }
        Log.i("Checking", "race Item result " + raceItem.getHorseResultList());
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Affects only bars sized after this call; rows already bound keep their bar width until they
     * are bound again.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Holder for one item_race card; the tips and results layouts both live in it and are toggled
     * by visibility on bind.
     */
    class Item extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public TextView raceNum = itemView.findViewById(R.id.item_race_num);
        public TextView raceTimeClass = itemView.findViewById(R.id.item_race_time_class);
        public TextView raceDist = itemView.findViewById(R.id.item_race_dist);
        public TextView raceDistColor = itemView.findViewById(R.id.item_race_dist_color);
        public TextView horsesTipsText = itemView.findViewById(R.id.item_horses_tips_text);
        public TextView horsesTips0 = itemView.findViewById(R.id.item_horses_tips0);
        public TextView horsesTips1 = itemView.findViewById(R.id.item_horses_tips1);
        public TextView horsesTips2 = itemView.findViewById(R.id.item_horses_tips2);
        public TextView horsesTips3 = itemView.findViewById(R.id.item_horses_tips3);
        public TextView othersTipsText = itemView.findViewById(R.id.item_others_tips_text);
        public TextView othersTips = itemView.findViewById(R.id.item_others_tips);

        public LinearLayout raceTipLayout = itemView.findViewById(R.id.race_tips_layout);
        public LinearLayout raceResultLayout = itemView.findViewById(R.id.race_result_layout);
        public TextView horseResult0 = itemView.findViewById(R.id.item_horses_result0);
        public TextView horseResult1 = itemView.findViewById(R.id.item_horses_result1);
        public TextView horseResult2 = itemView.findViewById(R.id.item_horses_result2);
        public TextView horseResult3 = itemView.findViewById(R.id.item_horses_result3);

        public Item(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_race, parent, false));
        }
    }
}
