package com.oblavex.app.feedscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.oblavex.app.R;

/**
 * The page shown for a clip that was removed or is not shared with the user. Its button closes it.
 */
public class OblavexErrorPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oblavex_error_page);
        findViewById(R.id.btnErrorPageClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
