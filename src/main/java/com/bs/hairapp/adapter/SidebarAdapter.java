/*
 * Builds the side menu from SidebarItem entries, each drawn by one of four holder kinds chosen
 * from the item's type: the app header, a language row, a realtime row or a plain icon-and-title
 * entry. On each bind, the language and realtime rows rebuild a strip of tappable text buttons
 * from the item's parallel id, name and listener lists. The button that matches the current locale
 * or realtime setting in AppManager is highlighted. setItems must supply the list before the
 * RecyclerView asks for the item count.
 */
package com.bs.hairapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bs.hairapp.R;
import com.bs.hairapp.model.SidebarItem;
import com.bs.hairapp.util.AppManager;

import java.util.ArrayList;

public class SidebarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids equal to the values SidebarItem.getType returns for each kind; TEXT also
     * covers any type not listed here.
     */
    private static final int HEADER = 0;
    private static final int TEXT = 1;
    private static final int LANG = 2;
    private static final int REAL = 3;

    private Context context;
    private ArrayList<SidebarItem> items;

    public SidebarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only and sends no change notification, so this call alone does not
     * redraw a menu already on screen.
     */
    public void setItems(ArrayList<SidebarItem> items) {
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TEXT and any other view type fall through to the plain Item holder.
        switch (viewType) {
            case HEADER:
                return new Header(parent);
            case LANG:
                return new Language(parent);
            case REAL:
                return new RealTime(parent);
        }

        return new Item(parent);
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than HEADER, LANG or REAL maps to TEXT, matching the fallback in
        // onCreateViewHolder.
        switch(items.get(position).getType()) {
            case HEADER:
                return HEADER;
            case LANG:
                return LANG;
            case REAL:
                return REAL;
            default:
                return TEXT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the item type rather than the view type. The two agree because
        // getItemViewType maps the same values, so each cast below matches the holder created for
        // that type.
        switch(items.get(position).getType()) {
            case HEADER:
                Header header = (Header)holder;
                header.icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.app_icon, null));
                break;
            case LANG:
                Language lang = (Language)holder;
                lang.icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_language, null));
                lang.text.setText(items.get(position).getTitle());

                // Removes the buttons from an earlier bind, which a recycled holder would
                // otherwise keep alongside the new set.
                lang.button.removeAllViews();

                // Parallel lists in which index i of each describes one button; the loop runs over
                // the names, so ids and listeners need at least as many entries.
                ArrayList<String> langIds = items.get(position).getIds();
                ArrayList<String> langs = items.get(position).getNames();
                ArrayList<View.OnClickListener> langListeners = items.get(position).getListeners();
                for (int i = 0 ; i < langs.size() ; i++) {
                    TextView view = new TextView(holder.itemView.getContext());
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    view.setText(langs.get(i));
                    // TextView.setTextSize takes scaled pixels by default, so 20 follows the
                    // user's font scale.
                    view.setTextSize(20);
                    view.setGravity(Gravity.CENTER);
                    view.setOnClickListener(langListeners.get(i));

                    // The button whose id equals the current locale gets a solid colour and bold
                    // text, and the others get a border. Padding is 35 px in both cases.
                    if (AppManager.getInstance(context).getLocale().equals(langIds.get(i))) {
                        view.setPadding(35, 0, 35, 0);
                        view.setBackgroundColor(context.getResources().getColor(R.color.colorTipButton));
                        view.setTypeface(null, Typeface.BOLD);
                    } else {
                        view.setPadding(35, 0, 35, 0);
                        view.setBackground(ResourcesCompat.getDrawable(
                                context.getResources(), R.drawable.horse_tip_border, null));
                    }
                    lang.button.addView(view);
                }
                break;
            case REAL:
                RealTime realTime = (RealTime)holder;
                realTime.icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                        R.drawable.ic_realtime, null));
                realTime.text.setText(items.get(position).getTitle());

                // Cleared for the same reason as the language strip: recycled holders keep their
                // earlier buttons.
                realTime.button.removeAllViews();
                ArrayList<String> realIds = items.get(position).getIds();
                ArrayList<String> reals = items.get(position).getNames();
                ArrayList<View.OnClickListener> realListeners = items.get(position).getListeners();
                AppManager appManager = AppManager.getInstance(context);
                for (int i = 0 ; i < reals.size() ; i++) {
                    TextView view = new TextView(holder.itemView.getContext());
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    view.setText(reals.get(i));
                    view.setTextSize(20);
                    view.setGravity(Gravity.CENTER);
                    view.setOnClickListener(realListeners.get(i));

                    // Horizontal padding in pixels is 35 by default. For the "enUs" locale (any
                    // letter case), the "on" button gets 27 and every other button 12; for
                    // example, locale "ENUS" with ids "on" and "off" gives 27 and 12.
                    int offset = 35;
                    if (appManager.getLocale().equalsIgnoreCase("enUs")) {
                        if ("on".equalsIgnoreCase(realIds.get(i))) {
                            offset = 27;
                        } else {
                            offset = 12;
                        }
                    }
                    // Selection compares the realtime setting with the id case-sensitively, unlike
                    // the case-insensitive checks above.
                    if (appManager.getRealtime().equals(realIds.get(i))) {
                        view.setPadding(offset, 0, offset, 0);
                        view.setBackgroundColor(context.getResources().getColor(R.color.colorTipButton));
                        view.setTypeface(null, Typeface.BOLD);
                    } else {
                        view.setPadding(offset, 0, offset, 0);
                        view.setBackground(ResourcesCompat.getDrawable(
                                context.getResources(), R.drawable.horse_tip_border, null));
                    }
                    realTime.button.addView(view);
                }
                break;
            default:
                Item item = (Item) holder;
                item.text.setText(items.get(position).getTitle());
                // -1 means no icon, and the icon view is then cleared.
                if (items.get(position).getIcon() != -1)
                    item.icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),
                            items.get(position).getIcon(), null));
                else
                    item.icon.setImageDrawable(null);
                // The plain entry's click action comes from the SidebarItem.
                item.view.setOnClickListener(items.get(position).getListener());
                break;

        }
    }

    /**
     * Holder for the header row, which shows only the app icon set on bind.
     */
    class Header extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public ImageView icon = itemView.findViewById(R.id.item_icon);

        public Header(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sidebar_header, parent, false));
        }
    }

    class Item extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public ImageView icon = itemView.findViewById(R.id.item_icon);
        public TextView text = itemView.findViewById(R.id.item_text);

        public Item(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sidebar, parent, false));
        }
    }

    /**
     * Holder for the language row; button is the strip that bind empties and refills with one
     * TextView per language.
     */
    class Language extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public ImageView icon = itemView.findViewById(R.id.item_icon);
        public TextView text = itemView.findViewById(R.id.item_text);
        public LinearLayout button = itemView.findViewById(R.id.item_button);

        public Language(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sidebar_language, parent, false));
        }
    }

    /**
     * Holder for the realtime row, with the same button strip as the language row.
     */
    class RealTime extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public ImageView icon = itemView.findViewById(R.id.item_icon);
        public TextView text = itemView.findViewById(R.id.item_text);
        public LinearLayout button = itemView.findViewById(R.id.item_button);

        public RealTime(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sidebar_realtime, parent, false));
        }
    }
}
