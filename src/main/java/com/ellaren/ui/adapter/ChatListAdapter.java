/*
 * Shows one row per chat group, each a ConversationViewHolder inflated from adapter_chat_group,
 * which receives the select listener when it is created. The group list is held by reference and
 * not copied, so the caller must notify this adapter after each change it makes.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ChatSelectListener;
import com.ellaren.model.ChatGroup;
import com.ellaren.ui.viewholder.ConversationViewHolder;
import com.solucoes.clean.R;

import java.util.List;

/**
 * Chat group rows over a list the caller keeps and changes in place.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ConversationViewHolder> {

    private final List<ChatGroup> groups;
    private final ChatSelectListener listener;

    public ChatListAdapter(List<ChatGroup> groups, ChatSelectListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener goes to the holder at creation, so every recycled holder keeps the same
        // listener and only the bound group changes.
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_chat_group, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        // The position indexes straight into the caller's list, with no filtering or header rows
        // in between.
        holder.bind(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
