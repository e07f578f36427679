/*
 * Runs SpecActivity under Robolectric against the ApiServer that SpecTestBase starts. Each page is
 * checked both by the texts it shows once the answers arrive and by the forms the server recorded.
 * Expected texts come from the rows of the default data file, except where a test writes its own
 * file first.
 */
package com.brarinor.modules.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brarinor.herborist.R;
import com.brarinor.modules.spec.content.SpecContentFragmentActivityFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentCouponFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentRightFragment;
import com.brarinor.modules.spec.content.SpecContentFragmentTopFragment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SpecActivityTest extends SpecTestBase {

    @Test
    public void startsWithTheFourPagesWhoseRequestsReachTheServer() {
        launch();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.spec_pager)).getAdapter();
        List<Class<?>> order = Arrays.asList(SpecContentFragmentTopFragment.class, SpecContentFragmentActivityFragment.class,
                SpecContentFragmentCouponFragment.class, SpecContentFragmentRightFragment.class);
        assertEquals(order.size(), pages.getCount());
        for (int position = 0; position < order.size(); position++) {
            assertEquals(order.get(position), pages.getItem(position).getClass());
        }
        // ViewPager creates only the pages beside the current one, so the coupon and rights pages,
        // whose requests the loop below waits for, must be paged to first.
        showPage(2);
        showPage(3);
        for (String path : Arrays.asList("customer/getproducttop", "activity/customer/activity", "activity/customer/coupon", "customer/rights")) {
            waitUntil(() -> !requests(path).isEmpty());
        }
    }

    @Test
    public void topProductsPageShowsTheTop20ByTheirNameAndPrice() {
        launch();
        View page = SpecContentFragmentTopFragment.getNewInstance().getView();
        // The server sorts products by sales, highest first, and returns only the first top rows.
        // So 20 rows show that the form's top was honoured, and Ginseng tea must rank below the
        // twentieth.
        waitUntil(() -> texts(page, R.id.content_top_title_item).size() == 20);
        assertEquals("Barley tea", texts(page, R.id.content_top_title_item).get(0));
        assertEquals("￥85.00", texts(page, R.id.content_top_price_value).get(0));
        assertFalse(texts(page, R.id.content_top_title_item).contains("Ginseng tea"));

        // The server filters every table by the form's companyId, so the app must send 4 for the
        // default data file's rows to come back.
        Map<String, String> form = requests("customer/getproducttop").get(0);
        assertEquals("4", form.get("companyId"));
        assertEquals("20", form.get("top"));
        // the stand-in answers with rows only when key is the MD5 of checkKey
        assertTrue(form.get("key").matches("[0-9a-f]{32}"));
    }

    @Test
    public void activitiesPageShowsTitleDatesAndJoinCount() {
        launch();
        View page = SpecContentFragmentActivityFragment.getNewInstance().getView();
        // The first page fills 20 rows; the server keeps only rows whose type equals the form's,
        // so the request must carry type 7.
        waitUntil(() -> texts(page, R.id.content_activity_title_item).size() == 20);
        assertEquals("Herb garden walk 1", texts(page, R.id.content_activity_title_item).get(0));
        assertEquals("2026-01-01  ~ 2026-01-03 18:30:00", texts(page, R.id.content_activity_time_value).get(0));
        assertEquals("5 joined", texts(page, R.id.content_activity_user_join_value).get(0));
        assertEquals("7", requests("activity/customer/activity").get(0).get("type"));
    }

    @Test
    public void couponsPageShowsPriceAndName() {
        launch();
        showPage(2);
        View page = SpecContentFragmentCouponFragment.getNewInstance().getView();
        waitUntil(() -> texts(page, R.id.content_conpon_price_item).size() == 5);
        assertEquals("5", texts(page, R.id.content_conpon_price_item).get(0));
        assertEquals("Tea voucher", texts(page, R.id.content_conpon_customer_operator).get(0));
    }

    @Test
    public void rightsPageShowsTheFirstType8Activity() {
        launch();
        showPage(3);
        // The rights page is a new fragment with no getNewInstance to reach it, so the whole
        // window is searched for its text.
        waitUntil(() -> texts(activity.getWindow().getDecorView(), R.id.content_activity_name_item).contains("Member rights week"));
        // Creating and showing the rights page must send exactly one rights request.
        assertEquals(1, requests("customer/rights").size());
    }

    @Test
    public void aDestroyedActivityEndsItsRequestThreadsAndANewOneMakesItsOwnPages() {
        launch();
        showPage(2);
        showPage(3);
        stop();
        // After the activity is destroyed, every NetworkDispatcher thread must end within the
        // wait's ten seconds.
        waitUntil(() -> requestThreads() == 0);

        launch();
        // The second launch's pages must be built in the new activity, not in the destroyed one,
        // even though getNewInstance keeps one fragment per page.
        assertSame(activity, SpecContentFragmentTopFragment.getNewInstance().getView().getContext());
        assertSame(activity, SpecContentFragmentActivityFragment.getNewInstance().getView().getContext());
        showPage(2);
        assertSame(activity, SpecContentFragmentCouponFragment.getNewInstance().getView().getContext());
    }

    @Test
    public void anErrorAnswerShowsItsErrorInfo() throws IOException {
        // A data file whose only row belongs to company 5 leaves company 4 unknown to the server,
        // which answers with code 2 and this errorInfo; the app must toast that text.
        Path otherCompany = Files.createTempFile("company5", ".tsv");
        Files.write(otherCompany, Arrays.asList("right\tcompanyId\tid\tname", "right\t5\t1\tFree delivery"));
        startServer(otherCompany);
        launch();
        waitUntil(() -> "unknown companyId 4".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedRequestShowsItsMessage() {
        // With the server stopped the connection is refused, and the toast must carry the
        // exception's name.
        server.stop();
        launch();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }

    @Test
    public void withoutNetworkNoRequestIsSent() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkConnected is false, so no page may send anything; half
        // a second of settling gives any stray request time to arrive.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        launch();
        showPage(2);
        showPage(3);
        settle(500);
        assertTrue(server.requests.isEmpty());
    }
}
