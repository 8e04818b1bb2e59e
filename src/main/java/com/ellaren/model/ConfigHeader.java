/*
 * Title-only list item drawn with the config header layout; the no-argument constructor leaves the
 * title null.
 */
package com.ellaren.model;

import com.solucoes.clean.R;

public class ConfigHeader implements lib.recycler.adapter.base.model.ListItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public ConfigHeader() {
    }

    public ConfigHeader(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_config_header;
    }
}
