package com.ellaren.model;

import com.solucoes.clean.R;

public class ConfigUser implements f.c.a.a.c.b {
    /**
     * Null until setUser is called.
     */
    private User2 user;

    public User2 getUser() {
        return user;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    @Override
    public int e(int position) {
        return R.layout.adapter_config_user;
    }
}
