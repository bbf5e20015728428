/*
 * Lists billing-library SkuDetails products, one card each, with a title, an introductory price
 * line, a recurring price, a description and a buy button. Helpers turn subscription period codes
 * into localized unit words and pick the title and description by SKU. Tapping buy passes the
 * activity, the product type and the SKU to AppManager.purchaseProduct.
 */
package com.bs.hairapp.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.bs.hairapp.R;
import com.bs.hairapp.util.AppManager;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<SkuDetails> items;

    /**
     * Taken once from the activity and used for every string, drawable and colour lookup.
     */
    private Resources res;

    public ProductListAdapter(Activity activity, ArrayList<SkuDetails> items) {
        this.activity = activity;
        this.items = items;

        res = activity.getResources();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Item(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = (Item) holder;
        SkuDetails product = items.get(position);

        item.title.setText(getItemTitleText(product));
        item.introductory.setText(getIntroductoryPriceText(product));
        item.price.setText(getPriceText(product));
        item.description.setText(getItemDescriptionText(product));

        // Button text, background and colour are set on every bind, so each recycled holder is
        // restyled the same way.
        item.subscribe.setText(res.getString(R.string.buy));
        item.subscribe.setBackground(ResourcesCompat.getDrawable(res,
                R.drawable.button_background, null));
        item.subscribe.setTextColor(res.getColor(R.color.colorFontDarkContent));
        // The listener captures this bind's product; a recycled holder gets a new listener on its
        // next bind, so a tap buys the SKU the row currently shows.
        item.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager appManager = AppManager.getInstance(activity);
                appManager.purchaseProduct(activity, product.getType(), product.getSku());
            }
        });
    }

    /**
     * String.matches must match the whole period, so each pattern accepts exactly one character
     * between P and the unit. "P1M" and "P6M" both give the bare month word, while "P12M" or an
     * unknown unit gives an empty string.
     */
    private String getPeriodText(String period) {
        if (period.matches("P.Y")) {    // Year
            return res.getString(R.string.period_year);
        }

        if (period.matches("P.M")) {    // Month
            return res.getString(R.string.period_month);
        }

        if (period.matches("P.W")) {    // Week
            return res.getString(R.string.period_week);
        }

        return "";
    }

    /**
     * Example: price "$4.99" with period "P1M" gives "$4.99/" followed by the month word.
     */
    private String getPriceText(SkuDetails product) {
        return product.getPrice() + "/" + getPeriodText(product.getSubscriptionPeriod());
    }

    /**
     * Passes four values to the product_intro_price format: the intro price, its period word, the
     * cycle count, and the period word again with the plural suffix added only when there are more
     * than 2 cycles. With 2 cycles no suffix is added; with 3 it is.
     */
    private String getIntroductoryPriceText(SkuDetails product) {
        return String.format(res.getString(R.string.product_intro_price), product.getIntroductoryPrice(),
                getPeriodText(product.getIntroductoryPricePeriod()),
                String.valueOf(product.getIntroductoryPriceCycles()),
                getPeriodText(product.getIntroductoryPricePeriod()) + (
                        product.getIntroductoryPriceCycles() > 2 ? res.getString(R.string.plural) : ""));
    }

    /**
     * Only the premium_monthly SKU has a title and every other SKU gets an empty string;
     * getItemDescriptionText below follows the same rule.
     */
    private String getItemTitleText(SkuDetails product) {
        switch (product.getSku()) {
            case "premium_monthly":
                return res.getString(R.string.month_premium_title);

            default:
                return "";
        }
    }

    private String getItemDescriptionText(SkuDetails product) {
        switch (product.getSku()) {
            case "premium_monthly":
                return res.getString(R.string.month_premium_description);

            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for one item_product card; field lookups run after super() has inflated the layout.
     */
    class Item extends RecyclerView.ViewHolder {
        public LinearLayout view = itemView.findViewById(R.id.item_view);
        public TextView title = itemView.findViewById(R.id.item_title);
        public TextView introductory = itemView.findViewById(R.id.item_introductory);
        public TextView price = itemView.findViewById(R.id.item_price);
        public TextView description = itemView.findViewById(R.id.item_description);
        public TextView subscribe = itemView.findViewById(R.id.subscribe);

        public Item(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
        }
    }
}
