/*
 * Shows a horse table whose row 0 is a fixed header of column titles and whose other rows each
 * show one HorseItem. When row 0 is bound, it posts a measurement of its eight header cells. The
 * measurement stores the widths in a list that getWidthList returns, then binds the data rows
 * again so they take the measured Top 4 width. The three-argument constructor takes such a list
 * instead, and each new holder applies all eight widths in the same column order the measurement
 * fills.
 */
package com.bs.hairapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.R;
import com.bs.hairapp.model.HorseItem;
import com.bs.hairapp.util.AppManager;

import java.util.ArrayList;

public class HorseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HorseItem> items;

    /**
     * True only when the adapter is built with a width list; the holder constructor then fixes
     * every column's width from widthList.
     */
    private boolean setWidth = false;
    /**
     * Column widths in the order best VB tips, top 4 tips, horse, draw, jockey, win odds, place
     * odds, win prediction. They are read by index 0 to 7, so the list must hold at least eight
     * entries.
     */
    private ArrayList<Integer> widthList;
    /**
     * Last widths measured from the header row; of these, only top4TipsWidth is read when data
     * rows are bound.
     */
    private int bestVBTipsWidth, top4TipsWidth, horseWidth, drawWidth, jockeyWidth, winOddsWidth,
            plOddsWidth, winPredictionWidth;

    /**
     * Receives the eight measured header widths in column order each time the header measurement
     * runs; getWidthList returns this same list.
     */
    ArrayList<Integer> list = new ArrayList<>();

    public HorseListAdapter(Context context, ArrayList<HorseItem> items) {
        this.context = context;
        this.items = items;
    }
    /**
     * widthList is read in the order the measurement fills list, so a list from getWidthList can
     * be passed here directly.
     */
    public HorseListAdapter(Context context, ArrayList<HorseItem> items, ArrayList<Integer> widthList) {
        this.context = context;
        this.items = items;
        this.widthList = widthList;
        setWidth = true;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Item(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = (Item)holder;
        // Fetched for every position, so items must hold an entry at position 0 even though the
        // header row shows none of its values.
        HorseItem horseItem = items.get(position);
        if (position == 0) {
            item.bestVBTips.setText("Best VB Tips");
            item.top4Tips.setText("Top 4 Tips");
            item.horse.setText("Horse#");
            item.draw.setText("Draw");
            item.jockey.setText("Jockey");
            item.winOdds.setText("Win Odds");
            item.plOdds.setText("Pl Odds");
            item.winPrediction.setText("Win Prediction");

            // The widths are read in a posted Runnable because getWidth returns 0 before the row
            // has been laid out; reading them here would record zeros.
            item.view.post(new Runnable() {
                @Override
                public void run() {
                    bestVBTipsWidth = item.bestVBTips.getWidth();
                    top4TipsWidth = item.top4Tips.getWidth();
                    horseWidth = item.horse.getWidth();
                    drawWidth = item.draw.getWidth();
                    jockeyWidth = item.jockey.getWidth();
                    winOddsWidth = item.winOdds.getWidth();
                    plOddsWidth = item.plOdds.getWidth();
                    winPredictionWidth = item.winPrediction.getWidth();
                    list.add(bestVBTipsWidth);
                    list.add(top4TipsWidth);
                    list.add(horseWidth);
                    list.add(drawWidth);
                    list.add(jockeyWidth);
                    list.add(winOddsWidth);
                    list.add(plOddsWidth);
                    list.add(winPredictionWidth);
                    // Rows bound before this measurement are bound again to take its width.
                    notifyItemRangeChanged(1, items.size() - 1);
                }
            });

        } else {
            // top4TipsWidth stays 0 until the posted header measurement has run in this instance;
            // the measurement then binds these rows again.
            item.top4Tips.setWidth(top4TipsWidth);
            // Tips and odds columns get fixed text; only horse number, draw, jockey and win
            // prediction come from the HorseItem.
            item.bestVBTips.setText("Coming Soon");
            item.top4Tips.setText("");
            item.horse.setText(horseItem.getHorseNum());
            item.draw.setText(horseItem.getDrawNum());
            // The jockey name is chosen by the current locale held in AppManager.
            item.jockey.setText(horseItem.getJockeyName(AppManager.getInstance(context).getLocale()));
            item.winOdds.setText("-");
            item.plOdds.setText("-");
            item.winPrediction.setText(horseItem.getWinPercent() );

        }




    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for one item_horse row, used for both the header and the data rows. Field
     * initialisers run after super() has set itemView, so the lookups see the inflated layout.
     */
    class Item extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public TextView bestVBTips = itemView.findViewById(R.id.item_best_vb_tips);
        public TextView top4Tips = itemView.findViewById(R.id.item_top4_tips);
        public TextView horse = itemView.findViewById(R.id.item_horse);
        public TextView draw = itemView.findViewById(R.id.item_draw);
        public TextView jockey = itemView.findViewById(R.id.item_jockey);
        public TextView winOdds = itemView.findViewById(R.id.item_win_odds);
        public TextView plOdds = itemView.findViewById(R.id.item_pl_odds);
        public TextView winPrediction = itemView.findViewById(R.id.item_win_prediction);

        public Item(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horse, parent, false));

            // setWidth and widthList belong to the outer adapter, which is fully constructed
            // before onCreateViewHolder creates any holder.
            if (setWidth) {
                bestVBTips.setWidth(widthList.get(0));
                top4Tips.setWidth(widthList.get(1));
                horse.setWidth(widthList.get(2));
                draw.setWidth(widthList.get(3));
                jockey.setWidth(widthList.get(4));
                winOdds.setWidth(widthList.get(5));
                plOdds.setWidth(widthList.get(6));
                winPrediction.setWidth(widthList.get(7));
            }

        }

    }

    /**
     * Returns the live list, which stays empty until the header row has been bound and measured.
     */
    public ArrayList<Integer> getWidthList() {
        return list;
    }
}
