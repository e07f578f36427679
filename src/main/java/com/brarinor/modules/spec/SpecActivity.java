/*
 * Hosts a ViewPager of four spec content pages in a fixed order: top products, activities, coupons
 * and rights. The adapter only builds the pages, and each fragment loads its own content. The
 * tests reach pages 0 to 2 again through getNewInstance, so those calls must give back the
 * fragments that the pager holds.
 */
package com.brarinor.modules.spec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brarinor.herborist.R;
import com.brarinor.modules.spec.content.SpecContentFragmentActivityFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentCouponFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentRightFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentTopFragment;

/**
 * The launcher: the spec content pages side by side, top products, activities, coupons, rights.
 */
public class SpecActivity extends FragmentActivity implements ISpecInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec);

        ViewPager viewPager = (ViewPager) findViewById(R.id.spec_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when its FragmentManager holds no
                // fragment for that position yet, so each case runs once per activity and not on
                // every swipe.
                switch (position) {
                    case 0:
                        return SpecContentFragmentTopFragment.getNewInstance();
                    case 1:
                        return SpecContentFragmentActivityFragment.getNewInstance();
                    case 2:
                        return SpecContentFragmentCouponFragment.getNewInstance();
                    default:
                        return new SpecContentFragmentRightFragment();
                }
            }

            @Override
            public int getCount() {
                // With four pages, the default branch only ever gets position 3.
                return 4;
            }
        });
    }
}
