/*
 * Binds each Choice of the given list to an item_share_user row. The label is shown as the e-mail,
 * the selected flag as accepted or pending, and a tap on the remove icon hands that row's Choice
 * to the UserActionListener. The adapter keeps the caller's list rather than a copy and never
 * changes it, so removing an entry is left to the owner, who edits the list and then notifies the
 * adapter.
 */
package com.ellaren.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.chat.listener.ShareListener;
import com.ellaren.model.Choice;
import com.solucoes.clean.R;

import java.util.ArrayList;

/**
 * The users a camera is shared with: e-mail, whether the invite was accepted, and a remove
 * button. It shows the given list itself.
 */
public class ShareUserAdapter extends RecyclerView.Adapter<ShareUserAdapter.UserHolder> {

    private final ArrayList<Choice> users;
    private final ShareListener.UserActionListener listener;

    public ShareUserAdapter(ArrayList<Choice> users, ShareListener.UserActionListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder holder, int position) {
        // final so the click listener below can capture it.
        final Choice user = users.get(position);
        holder.email.setText(user.getLabel());
        // A selected Choice shows share_accepted; an unselected one shows share_pending.
        holder.status.setText(user.isSelected() ? R.string.share_accepted : R.string.share_pending);
        // A new listener is set at every bind and replaces the one from the row's previous item,
        // so a recycled row reports only the Choice it shows now.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Choice captured at bind time is passed; if the list changes without a
                // rebind, this is still the Choice bound last to this row.
                listener.onRemoveClick(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView email;
        final TextView status;
        final ImageView remove;

        UserHolder(View view) {
            super(view);
            email = view.findViewById(R.id.txt_share_email);
            status = view.findViewById(R.id.txt_share_status);
            remove = view.findViewById(R.id.img_share_remove);
        }
    }
}
