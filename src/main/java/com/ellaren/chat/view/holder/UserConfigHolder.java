/*
 * One holder class serves three layouts, so each view field may be null, and each bind method
 * returns early when its key view is missing. bind picks the method by the item's class. bindUser
 * keeps the user as the baseline that reportEdit compares the four fields against. A single
 * TextWatcher on the four fields calls reportEdit on every change, except while the binding flag
 * is set.
 */
package com.ellaren.chat.view.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.ImageLoader;
import com.ellaren.chat.listener.ConnectCallback;
import com.ellaren.model.ConfigHeader;
import com.ellaren.model.ConfigItem;
import com.ellaren.model.ConfigUser;
import com.ellaren.model.User2;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

/**
 * A row of the account settings: a section header, the editable user card or a config row.
 * Editing the card reports (name, email, nickname, phone, hasChanges) through onUserEdited;
 * binding a user again, as after a reload, reports onCancel; tapping an enabled config row reports
 * onConfigClick.
 */
public class UserConfigHolder extends RecyclerView.ViewHolder {

    private final ImageLoader imageLoader;
    private final ConnectCallback callback;

    /**
     * Looked up in every layout, so a view missing from this row's layout is null.
     */
    private final TextView headerText;
    private final ImageView avatar;
    private final EditText nameEdit;
    private final EditText emailEdit;
    private final EditText nicknameEdit;
    private final EditText phoneEdit;
    private final TextView configLabel;
    private final ImageView configIcon;

    /**
     * The baseline for hasChanges; while it is null, as on a header or config row, reportEdit does
     * nothing.
     */
    private User2 user;
    /** True while bind fills the fields, so the watchers stay quiet. */
    private boolean binding;

    public UserConfigHolder(View itemView, ImageLoader imageLoader, ConnectCallback callback) {
        super(itemView);
        this.imageLoader = imageLoader;
        this.callback = callback;

        headerText = itemView.findViewById(R.id.txt_header);
        avatar = itemView.findViewById(R.id.img_avatar);
        nameEdit = itemView.findViewById(R.id.edt_user_name);
        emailEdit = itemView.findViewById(R.id.edt_user_email);
        nicknameEdit = itemView.findViewById(R.id.edt_user_nickname);
        phoneEdit = itemView.findViewById(R.id.edt_user_phone);
        configLabel = itemView.findViewById(R.id.txt_config_label);
        configIcon = itemView.findViewById(R.id.img_config_icon);

        // One watcher is shared by the four fields, because reportEdit reads all of them anyway.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without this check, each setText in bindUser would report an edit partway
                // through, with the remaining fields still stale.
                if (!binding) {
                    reportEdit();
                }
            }
        };
        // The null check lets the same constructor run on the header and config layouts, which
        // lack these fields.
        for (EditText edit : new EditText[]{nameEdit, emailEdit, nicknameEdit, phoneEdit}) {
            if (edit != null) {
                edit.addTextChangedListener(watcher);
            }
        }
    }

    public void bind(Object item) {
        // An item of any other class leaves the row untouched.
        if (item instanceof ConfigHeader) {
            bindHeader((ConfigHeader) item);
        } else if (item instanceof ConfigUser) {
            bindUser(((ConfigUser) item).getUser());
        } else if (item instanceof ConfigItem) {
            bindConfig((ConfigItem) item);
        }
    }

    /**
     * A header without a title is a plain spacer.
     */
    private void bindHeader(ConfigHeader header) {
        if (headerText == null) {
            return;
        }
        headerText.setText(header.getTitle());
        // A header whose title is null is hidden, leaving only the row itself as space.
        headerText.setVisibility(header.getTitle() != null ? View.VISIBLE : View.GONE);
    }

    private void bindUser(User2 user) {
        // Set before the checks, so binding a null user clears the baseline and stops edit
        // reports.
        this.user = user;
        // Only nameEdit is checked; the other three fields are assumed to be present along with
        // it.
        if (user == null || nameEdit == null) {
            return;
        }
        // Raised around the four setText calls only, and cleared again before the avatar load and
        // onCancel.
        binding = true;
        nameEdit.setText(user.getName());
        emailEdit.setText(user.getEmail());
        nicknameEdit.setText(user.getNickname());
        phoneEdit.setText(user.getPhone());
        binding = false;
        ViewHelper.loadImage(imageLoader, user.getImage(), avatar);
        // Sent on every bind of a user, because the fields now show the stored user again and any
        // unsaved edits are gone.
        callback.onCancel();
    }

    /**
     * The row's value is the icon shown at its end; a row that is not selected stays disabled.
     */
    private void bindConfig(final ConfigItem item) {
        if (configLabel == null) {
            return;
        }
        configLabel.setText(item.getLabel());
        // A value of 0 means no resource, so the icon view keeps whatever it showed before.
        if (item.getValue() != 0) {
            configIcon.setImageResource(item.getValue());
        }
        // Enabled state and alpha both follow isSelected: an item that is not selected gives a
        // disabled row at half opacity.
        itemView.setEnabled(item.isSelected());
        itemView.setAlpha(item.isSelected() ? 1f : 0.5f);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time against the item bound when this listener was set.
                if (item.isSelected()) {
                    callback.onConfigClick();
                }
            }
        });
    }

    private void reportEdit() {
        if (user == null) {
            return;
        }
        // Every field is read in full, so hasChanges covers all four, not only the one just
        // edited.
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        // equals against a null stored value is false, so such a field counts as changed even when
        // empty. With stored name "abc", typed "abc" and the other three unchanged, hasChanges is
        // false.
        boolean hasChanges = !name.equals(user.getName()) || !email.equals(user.getEmail())
                || !nickname.equals(user.getNickname()) || !phone.equals(user.getPhone());
        // Sent on every change, with hasChanges false once the fields match the baseline again, so
        // the screen can tell a reverted edit from a new one.
        callback.onUserEdited(name, email, nickname, phone, hasChanges);
    }
}
