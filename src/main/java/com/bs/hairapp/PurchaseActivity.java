/*
 * Shows the subscription products held by AppManager in a vertical list built by
 * ProductListAdapter, with a close button that finishes the activity.
 */
package com.bs.hairapp;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.bs.hairapp.adapter.ProductListAdapter;
import com.bs.hairapp.util.AppManager;

import java.util.ArrayList;

public class PurchaseActivity extends AppCompatActivity {

    private RecyclerView productList;
    private ProductListAdapter productListAdapter;
    private ArrayList<SkuDetails> products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        AppManager appManager = AppManager.getInstance(this);
        // The list is read once in onCreate and handed directly to the adapter.
        products = appManager.getSubProductList();
        productList = findViewById(R.id.product_list);
        productListAdapter = new ProductListAdapter(this,products);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        productList.setLayoutManager(linearLayoutManager);
        productList.setAdapter(productListAdapter);

        ImageView close = findViewById(R.id.purchase_close);
        // Closing only finishes this activity, returning to the previous screen.
        close.setOnClickListener(v->{
            finish();
        });
    }
}
