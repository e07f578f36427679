/*
 * Only shows the product's name as the window title, taken from the intent extra
 * content_product_item_name; without that extra the title is null.
 */
package com.brarinor.modules.spec.content;

import android.app.Activity;
import android.os.Bundle;

/**
 * A top product, opened from the top products page with its id and name.
 */
public class SpecContentTopViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("content_product_item_name"));
    }
}
