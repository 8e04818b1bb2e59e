/*
 * Renders one chat message row in one of two layouts chosen by viewType: type 1 for messages sent
 * by this user, any other value for received ones. The constructor looks up only the views that
 * layout has, and bind() touches only those same views, so a holder must always be bound with the
 * layout it was built for. Sent rows pass the adapter position to an optional ConversationListener
 * on click and long click; received rows register no click handlers.
 */
package com.ellaren.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ConversationListener;
import com.ellaren.model.ChatMessage;
import com.solucoes.clean.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private ConversationListener listener;

    private TextView messageView;
    private TextView receivedView;
    private TextView timeView;
    private TextView replyStatusView;
    private TextView errorView;
    private int viewType;

    /**
     * Gives day/month/year, a dash and 24-hour time, ending in a space; each holder creates its
     * own formatter instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm ", Locale.getDefault());

    public MessageViewHolder(View itemView, int viewType, ConversationListener listener) {
        super(itemView);
        this.listener  = listener;
        this.viewType = viewType;
        // view type 1: message sent by this user
        if(this.viewType==1) {
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            this.replyStatusView = itemView.findViewById(R.id.user_reply_status);
            this.replyStatusView.setVisibility(View.GONE);
            this.errorView = itemView.findViewById(R.id.txt_error_send);
        } else {
            this.receivedView = itemView.findViewById(R.id.user_received);
        }

        this.timeView = itemView.findViewById(R.id.text_time);
        this.messageView = itemView.findViewById(R.id.text_message);

    }

    public void bind(ChatMessage chatMessage){

        if(viewType==1) {
            replyStatusView.setVisibility(View.VISIBLE);
            replyStatusView.setText(chatMessage.getMessageStatus());

            // getMessageStatus() must be non-null for sent messages, since equals is called on it.
            // On ERROR the error line joins two string resources with a space; on any other status
            // it is hidden and cleared, so a recycled row does not keep an old error.
            if (chatMessage.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                errorView.setVisibility(View.VISIBLE);
                String textError = itemView.getContext().getResources().getString(R.string.ic_error_send);
                textError += " " + itemView.getContext().getResources().getString(R.string.error_send_message);
                errorView.setText(textError);
            } else {
                errorView.setVisibility(View.GONE);
                errorView.setText("");
            }
        } else {
            receivedView.setText(chatMessage.getUserName());
            // The sender name is always set but shown only when isVisibleName() is true.
            receivedView.setVisibility(chatMessage.isVisibleName()?View.VISIBLE:View.GONE);
        }

        timeView.setText(dateFormat.format(chatMessage.getTimestamp()));
        messageView.setText(chatMessage.getMessage());

    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.onMessageClick(getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(listener!=null){
            listener.onMessageLongClick(getAdapterPosition());
        }
        // Returning true consumes the long click, so Android does not also fire a normal click
        // when the finger lifts.
        return true;
    }
}
