/*
 * Shows one chat group as a list row, filling a title, a last-message line and a message-count
 * badge from a ChatGroup, and reports taps to an optional ChatSelectListener by adapter position.
 * The listener is set only through the two-argument constructor; rows built with the one-argument
 * constructor still register the click handler but ignore taps.
 */
package com.ellaren.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ChatSelectListener;
import com.ellaren.model.ChatGroup;
import com.solucoes.clean.R;

public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ChatSelectListener listener;

    private TextView titleView;
    private TextView lastMessageView;
    private TextView messageCountView;


    /**
     * Delegates view lookup and click registration to the one-argument constructor, then stores
     * the listener; Java requires the this(...) call to come first, so the listener is assigned
     * after it.
     */
    public ConversationViewHolder(View itemView, ChatSelectListener listener) {
        this(itemView);
        this.listener = listener;
    }

    public ConversationViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        this.titleView = itemView.findViewById(R.id.title);
        this.lastMessageView = itemView.findViewById(R.id.lastMessage);
        this.messageCountView = itemView.findViewById(R.id.messageCount);

    }

    public void bind(ChatGroup chatGroup){

        titleView.setText(chatGroup.getTitle());

        // A null or blank last message clears the text a recycled row may still show.
        if(chatGroup.getLastMessage()!=null&&chatGroup.getLastMessage().trim().length()>0) {
            lastMessageView.setText(chatGroup.getLastMessage());
        } else {
            lastMessageView.setText("");
        }

        // When the count is null or only whitespace, the badge is hidden with GONE rather than
        // just emptied, so it takes no space in the row; a count such as " 3 " is shown,
        // untrimmed.
        if(chatGroup.getMessageCount()!=null&&chatGroup.getMessageCount().trim().length()>0) {
            messageCountView.setVisibility(View.VISIBLE);
            messageCountView.setText(chatGroup.getMessageCount());
        } else {
            messageCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            // getAdapterPosition() can be RecyclerView.NO_POSITION if the row is tapped while its
            // item is being removed or updated; the listener receives that value as is.
            listener.onChatSelected(getAdapterPosition());
        }
    }
}
