package com.ellaren.chat.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the rows of the recorded-video screen: headers and timelapses.
 */
public abstract class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }
}
