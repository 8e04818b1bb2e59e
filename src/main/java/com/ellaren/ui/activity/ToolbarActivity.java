package com.ellaren.ui.activity;

import androidx.appcompat.widget.Toolbar;

import com.solucoes.clean.R;

/**
 * A WhitelabelActivity with an action bar: the window's own one, or else the layout's
 * R.id.toolbar, which is made the action bar once the content is set. Either way it gets the
 * whitelabel style and a back button.
 */
public abstract class ToolbarActivity extends WhitelabelActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (getSupportActionBar() == null && toolbar != null) {
            setSupportActionBar(toolbar);
        }
        updateActionBar(false);
    }
}
