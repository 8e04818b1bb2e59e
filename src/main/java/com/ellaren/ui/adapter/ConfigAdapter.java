/*
 * Drives a settings list from MenuItem2 objects that the setters change in place. Each setter
 * finds an item by option id, updates its fields and calls refresh, which notifies only that
 * item's position. Binding reads every field afresh, so a recycled holder never keeps the previous
 * row's state. Taps go first through the item's clickable and switchable flags and only then to
 * the ItemFactory listener, which may be null.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ItemFactory;
import com.ellaren.model.MenuItem2;
import com.solucoes.clean.R;

import java.util.List;

/**
 * Settings rows (adapter_config_option) for a list of MenuItem2. A switch row flips its "on" state
 * when tapped and then reports the tap; other rows only report it. Rows are looked up by option
 * id, and hidden items take no space.
 */
public class ConfigAdapter extends RecyclerView.Adapter<ConfigAdapter.OptionHolder> {

    /**
     * Used only by refresh, to check whether a layout pass is running and to post work to the
     * view.
     */
    private final RecyclerView recyclerView;
    private final List<MenuItem2> items;
    private final ItemFactory listener;

    public ConfigAdapter(RecyclerView recyclerView, List<MenuItem2> items, ItemFactory listener) {
        this.recyclerView = recyclerView;
        this.items = items;
        this.listener = listener;
    }

    /**
     * The first item with this option id, or null.
     */
    public MenuItem2 getItem(int optionId) {
        // Linear scan in list order, so with duplicate option ids only the first item can be found
        // or changed by the setters.
        for (MenuItem2 item : items) {
            if (item.getOptionId() == optionId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sets the switch state of a row; once its state is known the row can be used.
     */
    public void setItemChecked(int optionId, boolean isOn) {
        MenuItem2 item = getItem(optionId);
        if (item != null) {
            item.setOn(isOn);
            item.setClickable(true);
            refresh(item);
        }
    }

    /**
     * Stores the value as the row's payload and shows it as the subtitle; the row becomes usable.
     */
    public void setItemValue(int optionId, int value) {
        MenuItem2 item = getItem(optionId);
        if (item != null) {
            item.setPayload(value);
            // The number serves as both data and label; for example, 30 stores payload 30 and
            // shows the subtitle "30".
            item.setSubtitle(String.valueOf(value));
            item.setClickable(true);
            refresh(item);
        }
    }

    public void setItemLabel(int optionId, String label) {
        MenuItem2 item = getItem(optionId);
        if (item != null) {
            item.setTitle(label);
            // Unlike the value and check setters, this leaves the clickable flag as it was.
            refresh(item);
        }
    }

    public void setItemSubtitle(int optionId, String subtitle) {
        MenuItem2 item = getItem(optionId);
        if (item != null) {
            item.setSubtitle(subtitle);
            refresh(item);
        }
    }

    private void refresh(MenuItem2 item) {
        // indexOf uses equals; the position is computed now and captured by the posted runnable.
        final int position = items.indexOf(item);
        // RecyclerView throws IllegalStateException if notified during a layout pass, so the
        // notification is then deferred to a later message on the view's queue.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The option id doubles as the row's item id.
        return items.get(position).getOptionId();
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_config_option, parent, false);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        holder.bind(items.get(position));
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView subtitle;
        private final TextView badge;
        private final ImageView check;
        private final SwitchCompat toggle;

        OptionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_option_title);
            subtitle = itemView.findViewById(R.id.txt_option_subtitle);
            badge = itemView.findViewById(R.id.txt_option_badge);
            check = itemView.findViewById(R.id.img_option_check);
            toggle = itemView.findViewById(R.id.switch_option);
        }

        void bind(final MenuItem2 item) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Holders are recycled, so both the height and the visibility are set on every bind,
            // which brings a hidden row back once its item is visible again.
            params.height = item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(params);
            itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);

            title.setText(item.getTitle());
            // A null or empty subtitle hides the subtitle view, so it takes no space.
            boolean hasSubtitle = item.getSubtitle() != null && item.getSubtitle().length() > 0;
            subtitle.setText(hasSubtitle ? item.getSubtitle() : "");
            subtitle.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
            // The count text is always set, but the badge shows only when the count is above zero.
            badge.setText(String.valueOf(item.getBadgeCount()));
            badge.setVisibility(item.getBadgeCount() > 0 ? View.VISIBLE : View.GONE);
            check.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            toggle.setVisibility(item.isSwitchable() ? View.VISIBLE : View.GONE);
            toggle.setChecked(item.isOn());
            // A non-clickable row gets a disabled switch and is dimmed to half opacity below.
            toggle.setEnabled(item.isClickable());

            itemView.setAlpha(item.isClickable() ? 1f : 0.5f);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dimmed rows ignore taps entirely, so the listener never sees them.
                    if (!item.isClickable()) {
                        return;
                    }
                    if (item.isSwitchable()) {
                        // The model flips first and the switch is updated directly without a
                        // rebind, so the listener reads the new state from the item.
                        item.setOn(!item.isOn());
                        toggle.setChecked(item.isOn());
                    }
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(item);
                    }
                    // The long press is consumed even when no listener is set, so it never falls
                    // through to a normal click.
                    return true;
                }
            });
        }
    }
}
