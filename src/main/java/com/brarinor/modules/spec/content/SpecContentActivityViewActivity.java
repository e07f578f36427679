/*
 * Only shows the activity's title, taken from the intent extra content_activity_item_title;
 * without that extra the title is null.
 */
package com.brarinor.modules.spec.content;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity, opened from the activities page with its id and title.
 */
public class SpecContentActivityViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("content_activity_item_title"));
    }
}
