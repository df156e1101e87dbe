/*
 * Builds its whole screen in code: one padded TextView that holds a string extra of the starting
 * intent.
 */
package com.obvelin.t3musicplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** Opened from a failed download's notification: shows the error text it carries. */
public class ViewUnderlapModified extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView error = new TextView(this);
        // 16 dp converted to pixels; a density of 2 gives 32.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        error.setPadding(padding, padding, padding, padding);
        // A missing extra gives null, which leaves the text empty.
        error.setText(getIntent().getStringExtra(StringCipher.getInstance().decryptedstr(getString(R.string.str_ingoted))));
        setContentView(error);
    }
}
