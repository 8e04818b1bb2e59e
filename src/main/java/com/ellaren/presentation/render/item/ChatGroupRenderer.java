package com.ellaren.presentation.render.item;

import android.view.View;

import com.ellaren.model.ChatGroup;
import com.ellaren.presentation.listener.ChatGroupListener;
import com.ellaren.ui.activity.ChatListActivity;
import com.ellaren.ui.viewholder.ConversationViewHolder;

import lib.recycler.adapter.base.renderer.ItemRenderer;
import lib.recycler.adapter.base.renderer.ItemViewHolder;

/**
 * Draws chat group rows (adapter_chat_group) with the unread count and last message stored for
 * each group, and reports taps to the listener. Rows take the full width, so screenWidth is not
 * needed beyond the constructor.
 */
public class ChatGroupRenderer implements ItemRenderer {

    private final ChatGroupListener listener;

    public ChatGroupRenderer(ChatGroupListener listener, int screenWidth) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder<?> createViewHolder(View view, int layoutId) {
        return new GroupHolder(view);
    }

    private class GroupHolder extends ItemViewHolder<ChatGroup> {

        private final ConversationViewHolder row;
        private ChatGroup group;

        GroupHolder(View itemView) {
            super(itemView);
            row = new ConversationViewHolder(itemView);
            // Replaces the click handler the row set, which has no listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(group, getAdapterPosition());
                }
            });
        }

        @Override
        public void bind(ChatGroup item) {
            group = item;
            ChatListActivity.loadUnreadCounts(itemView.getContext(), item);
            row.bind(item);
        }
    }
}
