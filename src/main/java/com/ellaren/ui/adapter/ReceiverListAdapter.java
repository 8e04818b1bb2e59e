/*
 * Shows each ChatReceiver of the given list as a built-in two-line platform row, with the user
 * name on the first line and the receipt time on the second. The adapter keeps the caller's list
 * and reads it at every bind and count, so the owner changes that list and then notifies the
 * adapter.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.model.ChatReceiver;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Who received a message: name and time of receipt, one row each.
 */
public class ReceiverListAdapter extends RecyclerView.Adapter<ReceiverListAdapter.ReceiverHolder> {

    private final List<ChatReceiver> receivers;
    /**
     * One formatter serves every row: day/month/year, a dash, then the 24-hour time. The default
     * locale decides the digits.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());

    public ReceiverListAdapter(List<ChatReceiver> receivers) {
        this.receivers = receivers;
    }

    @Override
    public ReceiverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReceiverHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ReceiverHolder holder, int position) {
        ChatReceiver receiver = receivers.get(position);
        holder.name.setText(receiver.getUserName());
        // A timestamp of 0 or less means no receipt and leaves the second line empty, which also
        // clears text left on a recycled row. A positive value is passed as a Number, which
        // DateFormat reads as milliseconds since the epoch.
        holder.time.setText(receiver.getTimestamp() > 0 ? dateFormat.format(receiver.getTimestamp()) : "");
    }

    @Override
    public int getItemCount() {
        return receivers.size();
    }

    static class ReceiverHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;

        ReceiverHolder(View itemView) {
            super(itemView);
            // text1 and text2 are the two TextViews that simple_list_item_2 provides.
            name = itemView.findViewById(android.R.id.text1);
            time = itemView.findViewById(android.R.id.text2);
        }
    }
}
