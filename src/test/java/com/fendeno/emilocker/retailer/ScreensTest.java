/*
 * Checks that four activities inflate visible content, and that integer resource and view IDs
 * written as literals in the code resolve to the expected "type/entry" names and widget classes.
 * The server is reset before each test, so screens that load data on open reach it.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.fendeno.emilocker.retailer.ui.activities.AccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.AppInformationActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four screens of the first commit open, and the numbers the code hard-codes name the right resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void server() throws Exception {
        // The returned server is unused; the call is here only to reset the server and point the
        // app at it.
        TestServer.fresh();
    }

    @Test
    public void theFourScreensOpen() {
        for (Class<? extends Activity> screen : java.util.List.of(DashboardActivity.class, AllUsersActivity.class,
                AccountActivity.class, AppInformationActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The screen's simple name is the failure message, so a failing case names its screen;
            // the content root needs at least one child, and that root must be shown.
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0 && content.isShown());
        }
    }

    @Test
    public void pinnedIdsResolveToTheirRoles() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Resources res = dashboard.getResources();
        // Each literal is turned into "type/entry" by name(), so a wrong literal fails with the
        // name it actually points to.
        assertEquals("layout/activity_dashboard", name(res, 2131558438));
        assertEquals("layout/sheet_enroll_options", name(res, 2131558475));
        assertEquals("menu/menu_dashboard_toolbar", name(res, 2131689473));
        assertEquals("string/loading_dashboard", name(res, 2131951948));
        assertEquals("drawable/bg_spinner", name(res, 2131230857));
        // findViewById returns null for an ID that is not in the layout, and null fails
        // instanceof, so each check covers both presence and widget class.
        assertTrue(dashboard.findViewById(2131362644) instanceof Toolbar);
        assertTrue(dashboard.findViewById(2131362074) instanceof DrawerLayout);
        assertTrue(dashboard.findViewById(2131362400) instanceof NavigationView);
        assertTrue(dashboard.findViewById(2131362814) instanceof ViewPager2);
        assertTrue(dashboard.findViewById(2131361960) instanceof CardView);
        assertTrue(dashboard.findViewById(2131361984) instanceof CardView);
        NavigationView nav = dashboard.findViewById(2131362400);
        // Header view 0 is the navigation header; the item lookups rely on the drawer and toolbar
        // menus having been inflated during setup.
        assertNotNull(nav.getHeaderView(0).findViewById(2131362393));
        assertNotNull(nav.getMenu().findItem(2131362238));
        assertNotNull(((Toolbar) dashboard.findViewById(2131362644)).getMenu().findItem(2131362111));
    }

    /**
     * getResourceTypeName and getResourceEntryName throw Resources.NotFoundException for an ID
     * that does not exist, so an unknown literal fails the test here.
     */
    private static String name(Resources res, int id) {
        return res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
    }
}
