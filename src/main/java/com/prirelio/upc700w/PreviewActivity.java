package com.prirelio.upc700w;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huihao.upc700w.R;
import com.prirelio.fragment.PlaybackActivity;

/**
 * The app's start and the screen the album and the settings return to. Each of those opens a new
 * preview when it leaves, so this one closes as it opens them.
 */
public class PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(PlaybackActivity.class);
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SettingsActivity.class);
            }
        });
    }

    private void open(Class<? extends Activity> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }
}
