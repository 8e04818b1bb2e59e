/*
 * Renders the settings menu rows. Each row gets a ConfigHolder, which shows a ConfigItem's label
 * as text and uses its value as the icon's drawable resource. A tap on a row forwards its adapter
 * position to the ConfigSettingListener.
 */
package com.ellaren.chat.handler.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaren.chat.listener.ConfigSettingListener;
import com.ellaren.model.ConfigItem;
import com.solucoes.clean.R;

import lib.recycler.adapter.base.renderer.ItemRenderer;
import lib.recycler.adapter.base.renderer.ItemViewHolder;

/**
 * Draws the settings menu rows (adapter_config: label and icon) and reports the tapped row's
 * position to the listener.
 */
public class ConfigItemClickListener implements ItemRenderer {

    private final ConfigSettingListener listener;

    public ConfigItemClickListener(ConfigSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder<?> createViewHolder(View view, int layoutId) {
        // layoutId is ignored, so every row gets the same kind of holder.
        return new ConfigHolder(view);
    }

    private class ConfigHolder extends ItemViewHolder<ConfigItem> {

        private final TextView label;
        private final ImageView icon;

        ConfigHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txt_config_label);
            icon = itemView.findViewById(R.id.img_config_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects moves since binding. It can
                    // be RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listener.onSettingSelected(getAdapterPosition());
                }
            });
        }

        @Override
        public void bind(ConfigItem item) {
            label.setText(item.getLabel());
            // The item's value must be a drawable resource id.
            icon.setImageResource(item.getValue());
        }
    }
}
