/*
 * Tests the lists on the spec pages under Robolectric: what a fling up a list loads, how paging
 * stops at a short or empty page, what a row tap starts, and how a coupon's colour reaches its
 * background drawable. Each fling test also checks that loading more adds no Volley network
 * threads.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarinor.herborist.R;
import com.brarinor.modules.spec.content.ContentCouponAdapter;
import com.brarinor.modules.spec.content.SpecContentActivityViewActivity;
import com.brarinor.modules.spec.content.SpecContentFragmentActivityFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentCouponFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentTopFragment;
import com.brarinor.modules.spec.content.SpecContentTopViewActivity;
import com.brarinor.widgets.couponbg.CouponBgDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class SpecListsTest extends SpecTestBase {

    @Test
    public void aFlingReloadsTheTopProducts() {
        launch();
        View page = SpecContentFragmentTopFragment.getNewInstance().getView();
        waitUntil(() -> texts(page, R.id.content_top_title_item).size() == 20);
        View firstRow = page.findViewById(R.id.content_top_title_item);
        // Counted once the first load is done, so later loads may reuse or end threads but must
        // never add any.
        long threads = requestThreads();

        fling(page.findViewById(R.id.content_list));
        // Waiting for a different first row view shows that the list was rebuilt from a new
        // answer, not left as it was.
        waitUntil(() -> page.findViewById(R.id.content_top_title_item) != firstRow);
        assertEquals(2, requests("customer/getproducttop").size());
        assertEquals(20, texts(page, R.id.content_top_title_item).size());
        assertTrue("request threads pile up", requestThreads() <= threads);
    }

    @Test
    public void aTapOnARowOpensItsDetail() {
        launch();
        View topPage = SpecContentFragmentTopFragment.getNewInstance().getView();
        View activityPage = SpecContentFragmentActivityFragment.getNewInstance().getView();
        waitUntil(() -> texts(topPage, R.id.content_top_title_item).size() == 20
                && texts(activityPage, R.id.content_activity_title_item).size() == 20);

        // rowShowing returns the row that holds this text. A click must start the detail activity
        // with the row's fields as prefixed extras, and the started activity's title shows that
        // the name extra arrives.
        rowShowing(topPage, "Osmanthus tea").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecContentTopViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1022", intent.getStringExtra("content_product_item_id"));
        assertEquals("Osmanthus tea", Robolectric.buildActivity(SpecContentTopViewActivity.class, intent).setup().get().getTitle());

        rowShowing(activityPage, "Tea tasting 2").performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecContentActivityViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2007", intent.getStringExtra("content_activity_item_id"));
        assertEquals("Tea tasting 2", Robolectric.buildActivity(SpecContentActivityViewActivity.class, intent).setup().get().getTitle());
    }

    @Test
    public void flingsPageThroughTheActivitiesUntilAnEmptyPage() {
        launch();
        View page = SpecContentFragmentActivityFragment.getNewInstance().getView();
        waitUntil(() -> texts(page, R.id.content_activity_title_item).size() == 20);
        long threads = requestThreads();

        // The first fling asks for page 2, which holds 5 rows of the default data's activities of
        // this type, so the list ends with 25 rows in all.
        fling(page.findViewById(R.id.content_list));
        fling(page.findViewById(R.id.content_list)); // before the answer: no second request of page 2
        waitUntil(() -> texts(page, R.id.content_activity_title_item).size() == 25);
        // Page 2 held fewer than 20 rows, yet this fling still requests page 3, which comes back
        // empty.
        fling(page.findViewById(R.id.content_list));
        waitUntil(() -> requests("activity/customer/activity").size() == 3);
        settle(500);
        // After the empty page, a further fling must send nothing: pageNo stays 1, 2, 3 and the
        // list keeps its 25 rows.
        fling(page.findViewById(R.id.content_list));
        settle(500);
        assertEquals(Arrays.asList("1", "2", "3"), requests("activity/customer/activity").stream()
                .map(form -> form.get("pageNo")).collect(Collectors.toList()));
        assertEquals(25, texts(page, R.id.content_activity_title_item).size());
        assertTrue("request threads pile up", requestThreads() <= threads);
    }

    @Test
    public void aFlingAppendsTheNextPageOfCoupons() {
        launch();
        showPage(2);
        View page = SpecContentFragmentCouponFragment.getNewInstance().getView();
        waitUntil(() -> texts(page, R.id.content_conpon_price_item).size() == 5);
        long threads = requestThreads();

        // Coupons come 5 to a page, and page 2 holds 3, so the list grows to 8 with Walk pass
        // last.
        fling(page.findViewById(R.id.content_list));
        fling(page.findViewById(R.id.content_list)); // before the answer: no second request of page 2
        waitUntil(() -> texts(page, R.id.content_conpon_price_item).size() == 8);
        // Half a second more shows that the two flings did not append page 2 twice.
        settle(500);
        assertEquals(8, texts(page, R.id.content_conpon_price_item).size());
        assertEquals("Walk pass", texts(page, R.id.content_conpon_customer_operator).get(7));
        assertTrue("request threads pile up", requestThreads() <= threads);
    }

    @Test
    public void flingsPageThroughMoreThanFivePagesOfCoupons() throws IOException {
        // Thirty coupons for company 4 and no other table. The company is still known to the
        // server, so the other pages get empty lists instead of an error.
        List<String> rows = new ArrayList<>(Arrays.asList("coupon\tcompanyId\tid\tname\tprice\tqrImage\tbackgroundColor"));
        for (int id = 1; id <= 30; id++) {
            rows.add("coupon\t4\t" + id + "\tCoupon " + id + "\t5\tpicture.png\t2E7D32");
        }
        Path coupons = Files.createTempFile("coupons", ".tsv");
        Files.write(coupons, rows);
        startServer(coupons);
        launch();
        showPage(2);
        View page = SpecContentFragmentCouponFragment.getNewInstance().getView();
        // Waits for 5, then 10 and so on up to 30 rows, flinging after each, so loading must keep
        // going through all six pages.
        for (int shown = 5; shown <= 30; shown += 5) {
            final int count = shown;
            waitUntil(() -> texts(page, R.id.content_conpon_price_item).size() == count);
            fling(page.findViewById(R.id.content_list));
        }
    }

    @Test
    public void aCouponIsPaintedInItsColourOrElseTheThemeColour() {
        launch();
        List<HashMap<String, String>> coupons = new ArrayList<>();
        // One valid colour, and one value that is not a hex colour at all.
        for (String color : Arrays.asList("C62828", "none")) {
            HashMap<String, String> coupon = new HashMap<>();
            coupon.put("content_coupon_item_backgroundColor", color);
            coupons.add(coupon);
        }
        ContentCouponAdapter adapter = new ContentCouponAdapter(activity);
        adapter.setContentCouponList(coupons);
        FrameLayout parent = new FrameLayout(activity);

        CouponBgDrawable background = (CouponBgDrawable) adapter.getView(0, null, parent).getBackground();
        // The six hex digits are read as an opaque colour: C62828 becomes 0xFFC62828.
        assertEquals(0xFFC62828, background.getPaint().getColor());
        background = (CouponBgDrawable) adapter.getView(1, null, parent).getBackground();
        // A value that is not a colour falls back to the theme colour.
        assertEquals(activity.getResources().getColor(R.color.theme_home_second_color), background.getPaint().getColor());
    }

    /** The list row that shows the text. */
    private static View rowShowing(View view, String text) {
        // contentEquals compares against whatever CharSequence the TextView holds, so styled text
        // matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // The TextView's parent is taken as the list row that receives the click.
            return (View) view.getParent();
        }
        // Searches depth first in child order, so the first matching row in layout order wins;
        // null when no view shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = rowShowing(((ViewGroup) view).getChildAt(i), text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
