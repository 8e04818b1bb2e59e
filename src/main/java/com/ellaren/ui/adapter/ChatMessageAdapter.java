/*
 * Picks one of two layouts per message: the sender layout for the user's own messages and the
 * receiver layout for all others. The same view type number is also passed to each
 * MessageViewHolder, along with the conversation listener. Messages are read straight from the
 * caller's list, so any change to it must be followed by a notify call.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ConversationListener;
import com.ellaren.model.ChatMessage;
import com.ellaren.ui.viewholder.MessageViewHolder;
import com.solucoes.clean.R;

import java.util.List;

/**
 * Conversation rows: view type 1 for the user's own messages, 0 for everyone else's.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    private final List<ChatMessage> messages;
    private final ConversationListener listener;

    public ChatMessageAdapter(List<ChatMessage> messages, ConversationListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows isMyMessage on each bind, so RecyclerView only ever recycles a holder
        // into a row of the same kind.
        return messages.get(position).isMyMessage() ? 1 : 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type is passed on to the holder too, letting it tell which of the two layouts it was
        // inflated from.
        int layout = viewType == 1 ? R.layout.chat_user_sender : R.layout.chat_user_receiver;
        return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false), viewType, listener);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Binding only hands the message over; the holder fills in its own layout.
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
