/*
 * Lists camera deletion reasons, one row per DeletionReason in the order of the given list. Each
 * row shows the text from the reason's string resource, and a tap passes that reason to the
 * adapter listener. The list is held by reference and has no filtering, so row positions match
 * list indices.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.model.DeletionReason;
import com.ellaren.view.callback.OptionListeners;
import com.solucoes.clean.R;

import java.util.List;

/**
 * One row per camera deletion reason, in list order; a tap reports the reason.
 */
public class DeletionReasonAdapter extends RecyclerView.Adapter<DeletionReasonAdapter.ReasonHolder> {

    private final List<DeletionReason> reasons;
    private final OptionListeners.AdapterListener listener;

    public DeletionReasonAdapter(List<DeletionReason> reasons, OptionListeners.AdapterListener listener) {
        this.reasons = reasons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row shares the item_deletion_reason layout, since there is only one view type.
        return new ReasonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deletion_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonHolder holder, int position) {
        // Final so that the click handler keeps the reason bound at this position, even if the
        // holder is later recycled for another row.
        final DeletionReason reason = reasons.get(position);
        // The text comes from a string resource id, so it follows the device locale.
        holder.text.setText(reason.getTextResId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the reason object itself, not its position.
                listener.onReasonClicked(reason);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    static class ReasonHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ReasonHolder(View view) {
            super(view);
            text = view.findViewById(R.id.txt_reason);
        }
    }
}
