/*
 * List item wrapping one User2 for the config user layout; the user stays null until setUser is
 * called.
 */
package com.ellaren.model;

import com.solucoes.clean.R;

public class ConfigUser implements lib.recycler.adapter.base.model.ListItem {
    private User2 user;

    public User2 getUser() {
        return user;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_config_user;
    }
}
