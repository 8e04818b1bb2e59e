package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.ellaren.fragment.MosaicFragment;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

/**
 * Hosts the mosaic list (MosaicFragment) with a search field in the action bar. A lost session
 * closes it with result 1800, so the settings screen that opened it logs the user in again.
 */
public class Mosaic extends WhitelabelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        SentryLogger.addBreadcrumb("Mosaic created");
        setTitleResource(R.string.menu_dashboard);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mosaic_container, new MosaicFragment())
                    .commit();
        }
    }

    /**
     * The search item comes first, as MosaicFragment expects.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void reopenLogin() {
        setResult(1800);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9002: a mosaic that lost the session.
        if (requestCode == 9002 && resultCode == 1800) {
            reopenLogin();
        }
    }
}
