/*
 * Builds the grid in two steps: onCreate reads the mosaic and fixes the column count, and onStart
 * inflates one tile per camera and starts a player for each playable address. onStop releases
 * every player and removes every tile, so each return to the screen rebuilds the grid and no
 * stream plays while it is hidden. players is the list the two lifecycle methods share.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ellaren.core.view.Utils;
import com.ellaren.model.Camera2;
import com.ellaren.model.DashboardSection;
import com.ellaren.util.SentryLogger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays every camera of a mosaic (extra "MOSAIC_ITEM") at once, muted, in a grid. Cameras without
 * a stream address show their name only; tapping a camera opens it in the player. A lost session
 * closes the screen with result 1800.
 */
public class MosaicActivity extends WhitelabelActivity {

    private DashboardSection mosaic;
    private GridLayout grid;
    /**
     * Filled by onStart and emptied by onStop; holds only the players actually created, not one
     * per tile.
     */
    private final List<SimpleExoPlayer> players = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic_player);
        SentryLogger.addBreadcrumb("MosaicActivity created");

        mosaic = (DashboardSection) getIntent().getSerializableExtra("MOSAIC_ITEM");
        if (mosaic == null) {
            finish();
            return;
        }
        setTitleText(mosaic.getName());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        grid = findViewById(R.id.grid_mosaic);
        int count = mosaic.getCameras().size();
        // One camera or none gives 1 column, 2 to 4 give 2, and 5 or more give 3. For example, 3
        // cameras make a 2x2 grid with one cell empty.
        grid.setColumnCount(count <= 1 ? 1 : count <= 4 ? 2 : 3);
        ((TextView) findViewById(R.id.empty_view)).setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mosaic == null) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        int columns = grid.getColumnCount();
        // Tiles share the screen width evenly and keep 16:9. On a 1080 px screen with 2 columns,
        // each tile is 540 wide and 540*9/16 = 303 high, because integer division drops the .75.
        int width = getScreenWidth() / columns;
        for (final Camera2 camera : mosaic.getCameras()) {
            View tile = inflater.inflate(R.layout.item_mosaic_camera, grid, false);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            params.height = width * 9 / 16;
            tile.setLayoutParams(params);
            ((TextView) tile.findViewById(R.id.txt_mosaic_camera)).setText(camera.getTitle());
            PlayerView playerView = tile.findViewById(R.id.player_mosaic_camera);
            playerView.setUseController(false);
            // The served player modules play HLS and plain files; an RTSP camera shows its name
            // here and plays once opened.
            if (!Utils.validateStringEmpty(camera.getStreamUrl()) && playable(camera.getStreamUrl())) {
                // Starts as soon as it is prepared; added to players so onStop can release it.
                SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
                player.setVolume(0f);
                player.setMediaItem(MediaItem.fromUri(camera.getStreamUrl()));
                player.prepare();
                player.setPlayWhenReady(true);
                playerView.setPlayer(player);
                players.add(player);
            }
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayer(MosaicActivity.this, camera);
                }
            });
            grid.addView(tile);
        }
    }

    private static boolean playable(String url) {
        // The type comes from the address alone, such as a .m3u8 ending for HLS. DASH and
        // SmoothStreaming addresses are left without a player too.
        int type = Util.inferContentType(Uri.parse(url));
        return type == C.TYPE_HLS || type == C.TYPE_OTHER;
    }

    @Override
    protected void onStop() {
        // Releasing here stops every stream while the screen is hidden; removing the views keeps
        // onStart from adding a second set of tiles.
        for (SimpleExoPlayer player : players) {
            player.release();
        }
        players.clear();
        if (grid != null) {
            grid.removeAllViews();
        }
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; the result is passed up to the screen that opened this one.
        if (resultCode == 1800) {
            setResult(1800);
            finish();
        }
    }
}
