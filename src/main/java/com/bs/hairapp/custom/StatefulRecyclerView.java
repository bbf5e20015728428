package com.bs.hairapp.custom;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose state calls are public, so a fragment can save the list's scroll position
 * and give it back when it rebuilds the adapter and the layout manager. The position saved last is
 * handed to the next layout manager that is set.
 */
public class StatefulRecyclerView extends RecyclerView {

    private Parcelable layoutState;

    public StatefulRecyclerView(Context context) {
        super(context);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (getLayoutManager() != null) {
            layoutState = getLayoutManager().onSaveInstanceState();
        }
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout != null && layoutState != null) {
            layout.onRestoreInstanceState(layoutState);
            layoutState = null;
        }
    }
}
