package ir.ixnotix.instasmartfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import billing.StoreBillingProcessor;

import ir.ixnotix.instasmartfull.Main.Frag_Main_Shop;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Shop_Frag2;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import server.AppServer;

// A phone-sized screen, so the shop list has room for both packages of a tab.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ShopTest
{
    /**
     * page is kept for fragment transactions; shop is its current view and must be re-read
     * whenever the view is rebuilt.
     */
    private Fragment page;
    private View shop;

    @Before
    public void setUp() throws Exception
    {
        // The servers must be up before signIn, which posts to login.php, and language and account
        // must be stored before MainActivity is built.
        TestEnv.start();
        TestEnv.language("en");
        TestEnv.signIn("demo", "demo123");
        Application.zeroText = "0";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomnav_tab2).performClick();
        // If several Frag_Main_Shop fragments are attached, the last one found wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
        {
            if (f instanceof Frag_Main_Shop)
            {
                page = f;
                shop = f.getView();
            }
        }
        // A RecyclerView has children only for rows it has laid out, so a count of 2 means both
        // packages arrived and fit on this screen.
        TestEnv.waitFor(() -> list(R.id.list_shop_follow).getChildCount() == 2);
    }

    @After
    public void tearDown()
    {
        TestEnv.stop();
    }

    /**
     * Looks up in the current shop view, so it finds the new lists after a rebuild.
     */
    private RecyclerView list(int id)
    {
        return shop.findViewById(id);
    }

    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Renders a row as get count and title, then " /" and the buy count only when that view is
     * visible, then " | " and the price: "120 Follow Coins /100 | 25,000 Toman" or "500 Follow
     * Coins | 100,000 Toman".
     */
    private static String row(RecyclerView list, int i)
    {
        View row = list.getChildAt(i);
        boolean struck = row.findViewById(R.id.row_shop_number_buy).getVisibility() == View.VISIBLE;
        return text(row, R.id.row_shop_number_get) + text(row, R.id.row_shop_number_get_title)
                + (struck ? " /" + text(row, R.id.row_shop_number_buy) : "") + " | " + text(row, R.id.row_shop_buy);
    }

    private String header()
    {
        return text(shop, R.id.home_coins_follow) + ", " + text(shop, R.id.home_coins_other);
    }

    @Test
    public void tabsListTheirPackagesWithPrices()
    {
        RecyclerView follow = list(R.id.list_shop_follow);
        assertEquals("120 Follow Coins /100 | 25,000 Toman", row(follow, 0));
        assertEquals("500 Follow Coins | 100,000 Toman", row(follow, 1));

        shop.findViewById(R.id.tab_2_di).performClick();
        RecyclerView other = list(R.id.list_shop_other);
        // The other tab's list fills on its own, so its rows are awaited after switching.
        TestEnv.waitFor(() -> other.getChildCount() == 2);
        assertEquals("150 Other Coins /100 | 15,000 Toman", row(other, 0));
        assertEquals("500 Other Coins | 60,000 Toman", row(other, 1));
    }

    @Test
    public void storePurchaseEndsUnpaidWithCoinsUnchanged() throws Exception
    {
        // Waiting for the server's balances first makes the later "unchanged" check meaningful.
        TestEnv.waitFor(() -> header().equals("Follow Coins: 500, Other Coins: 800"));
        list(R.id.list_shop_follow).getChildAt(0).performClick();
        TestEnv.waitFor(() -> "Unsuccessful payment !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
        assertEquals("Follow Coins: 500, Other Coins: 800", header());
    }

    @Test
    public void paidPurchaseCreditsPackageAndHeaderShowsIt() throws Exception
    {
        StoreBillingProcessor.recordPaidPurchaseForTest("coin_follow_100");
        list(R.id.list_shop_follow).getChildAt(0).performClick();
        TestEnv.waitFor(() -> header().equals("Follow Coins: 620, Other Coins: 800"));
        assertEquals(620, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
        assertEquals("Thank You For Buy :-)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPaymentOpensPayStartPageForTappedPackage() throws Exception
    {
        // The old zeroText is restored in finally, so the static does not carry "4" past this
        // test.
        String zeroText = Application.zeroText;
        Application.zeroText = "4";
        try
        {
            ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
            list(R.id.list_shop_follow).getChildAt(0).performClick();
            Intent started = application.getNextStartedActivity();
            String url = Application.payStartUrl + "?Key=coin_follow_100&ID=1001";
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
            // Fetches the page the intent points at straight from the app server to check that it
            // describes the tapped package.
            try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8"))
            {
                assertTrue(page.useDelimiter("\\A").next().contains("<h1>120 follow coins</h1>"));
            }
            // One idle pass runs any pending main-thread work before checking that opening the
            // page credited nothing.
            TestEnv.waitFor(() -> true);
            assertEquals(500, TestEnv.app.user("1001").getInt("COIN_FOLLOW"));
            assertEquals("Follow Coins: 500, Other Coins: 800", header());
        }
        finally
        {
            Application.zeroText = zeroText;
        }
    }

    @Test
    public void freeCoinsAsksForAdAndSaysThereIsNone()
    {
        shop.findViewById(R.id.frag_shopp_free).performClick();
        assertSame(MainActivity.wait, ShadowDialog.getLatestDialog());
        assertTrue(MainActivity.wait.isShowing());
        TestEnv.waitFor(() -> !MainActivity.wait.isShowing());
        assertEquals("No ad available right now, please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rebuiltShopViewLoadsBothTabsAgain()
    {
        shop.findViewById(R.id.tab_2_di).performClick();
        TestEnv.waitFor(() -> list(R.id.list_shop_other).getChildCount() == 2);
        // The main pager drops the shop page's view and later makes it again.
        FragmentManager pages = page.getFragmentManager();
        // commitNow runs each transaction at once: detach destroys the view and attach creates a
        // new one.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        // The previous view is gone, so shop must point at the rebuilt one for list() and the
        // clicks below.
        shop = page.getView();
        // The rebuilt view comes back on the tab it showed; both tabs load their rows again.
        TestEnv.waitFor(() -> list(R.id.list_shop_other).getChildCount() == 2);
        shop.findViewById(R.id.tab_1_di).performClick();
        TestEnv.waitFor(() -> list(R.id.list_shop_follow).getChildCount() == 2);
    }

    @Test
    public void emptyShopHidesTheSpinner() throws Exception
    {
        // A server without packages answers get_shop with "[]".
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        TestEnv.app.stop();
        // Port 0 picks a free port, so baseUrl must be pointed at the new server before the other
        // tab loads from it.
        TestEnv.app = AppServer.start(0, data.getJSONObject("app").put("packages", new JSONArray()));
        Application.baseUrl = "http://127.0.0.1:" + TestEnv.app.port() + "/";
        shop.findViewById(R.id.tab_2_di).performClick();
        View other = page.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Frag_Main_Shop_Frag2).findFirst().get().getView();
        // An empty answer must still end the loading state: the spinner goes away and the scroll
        // area shows.
        TestEnv.waitFor(() -> other.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, other.findViewById(R.id.sc_shop).getVisibility());
    }
}
