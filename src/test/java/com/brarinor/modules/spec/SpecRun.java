/*
 * Builds SpecActivity under Robolectric and, for each pager position in turn, shows it, waits two
 * seconds for answers, then prints the page's fragment class and its texts. Fragments are found by
 * the tag FragmentPagerAdapter gives them, android:switcher: plus the pager id and the position.
 * The last toast, if there is one, is printed after all pages, so an error answer shows up there.
 */
package com.brarinor.modules.spec;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarinor.herborist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here, against the server that the JVM property mlz.server
 * names, and prints what each of the four pages shows, row by row. Not part of the test suite: the
 * README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecRun {

    @Test
    public void run() {
        SpecActivity activity = Robolectric.buildActivity(SpecActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.spec_pager);
        // Prints the placeholder text when mlz.server is unset, and then Utils.getServer uses its
        // built-in address.
        System.out.println("Server: " + System.getProperty("mlz.server", "(the default)"));
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            pager.setCurrentItem(position);
            // A fixed real time, not a condition: rows that arrive later than two seconds are not
            // printed.
            SpecTestBase.settle(2000);
            String tag = "android:switcher:" + R.id.spec_pager + ":" + position;
            System.out.println("Page " + (position + 1) + ": " + activity.getSupportFragmentManager().findFragmentByTag(tag).getClass().getSimpleName());
            printRows(activity.getSupportFragmentManager().findFragmentByTag(tag).getView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** One line for each group of texts that the page shows. */
    private static void printRows(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        List<String> texts = new ArrayList<>();
        // Each group prints one line of its direct TextView children, so a row's texts share a
        // line and a group with none prints nothing.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        if (!texts.isEmpty()) {
            System.out.println("  " + String.join(" | ", texts));
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            printRows(group.getChildAt(i));
        }
    }
}
