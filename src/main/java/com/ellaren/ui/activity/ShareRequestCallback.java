/*
 * Receives the reply to one invite request from ShareService and applies it to the activity, which
 * it reaches through the listener chain. On success it adds the returned user to the shared list,
 * refreshes the list view, and turns the chat switch on. Each refusal or failure shows a toast
 * through one of the Runnable classes, posted with runOnUiThread. An unauthorized reply sends the
 * user back to login.
 */
package com.ellaren.ui.activity;

import com.ellaren.chat.listener.ShareListener;
import com.ellaren.core.view.Utils;
import com.ellaren.model.Choice;

/**
 * Handles the invite result. Only onInvited dismisses the dialog, so on any error the dialog
 * stays open for another try.
 */
class ShareRequestCallback implements ShareListener.ShareRequestListener {

    final ShareEmailClickListener emailListener;

    ShareRequestCallback(ShareEmailClickListener emailListener) {
        this.emailListener = emailListener;
    }

    @Override
    public void onUnauthorized() {
        emailListener.dialogListener.buttonListener.activity.reopenLogin();
    }

    @Override
    public void onInvited(Choice choice) {
        emailListener.dialogListener.buttonListener.activity.users.add(choice);
        Utils.MyNotifyDataSetChanged(emailListener.dialogListener.buttonListener.activity, emailListener.dialogListener.buttonListener.activity.recyclerView);
        emailListener.dialogListener.dialog.dismiss();
        // After an add the list holds at least one entry, so size() != 0 is true and both chat
        // flags become true here.
        emailListener.dialogListener.buttonListener.activity.setChatClickable(emailListener.dialogListener.buttonListener.activity.users.size() !=  0);
        emailListener.dialogListener.buttonListener.activity.setChatEnabled(emailListener.dialogListener.buttonListener.activity.users.size() !=  0);
    }

    @Override
    public void onNoPermission() {
        emailListener.dialogListener.buttonListener.activity.runOnUiThread(new ShareNoPermissionRunnable(this));
    }

    @Override
    public void onInviteError() {
        emailListener.dialogListener.buttonListener.activity.runOnUiThread(new ShareErrorRunnable(this));
    }

    @Override
    public void onEmailInOtherWhitelabel() {
        // The two already-used cases release the click guard after 1000 ms and stop the refresh
        // spinner before posting their toast. onNoPermission and onInviteError only post the
        // toast.
        emailListener.dialogListener.buttonListener.activity.resetClickGuardDelayed(1000);
        emailListener.dialogListener.buttonListener.activity.stopRefreshing();
        emailListener.dialogListener.buttonListener.activity.runOnUiThread(new EmailUsedOtherPlatformRunnable(this));
    }

    @Override
    public void onEmailAlreadyRegistered() {
        emailListener.dialogListener.buttonListener.activity.resetClickGuardDelayed(1000);
        emailListener.dialogListener.buttonListener.activity.stopRefreshing();
        emailListener.dialogListener.buttonListener.activity.runOnUiThread(new EmailUsedRunnable(this));
    }
}
