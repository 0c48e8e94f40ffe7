/*
 * Builds the shop screen, fills it with the last stored user's coin balances and username, and
 * hosts a two-page pager whose custom tab headers swap visibility as pages change. It also starts
 * VIP purchases through one static billing processor. purchVIP sets the static SKU, then either
 * builds a StoreBillingProcessor with the shared handler or opens a payment page in the browser.
 * The handler's callbacks read SKU and billingProcessor back to launch and consume purchases.
 * Every callback and onResume call MainActivity.get_profile for the last stored user.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.NonSwipeableViewPager;
import ir.ixnotix.instasmartfull.R;

import billing.Market;
import billing.PurchaseDetails;
import billing.StoreBillingProcessor;

public class Frag_Main_Shop extends Fragment {

    View rootView;
    Context context;
    /**
     * Each tab has an en and a di view, and exactly one of each pair is shown at a time. The di
     * views carry the click listeners.
     */
    RelativeLayout tab_1_en, tab_1_di, tab_2_en, tab_2_di;
    NonSwipeableViewPager pager;
    /**
     * Two empty titles: the array's length is the adapter's page count, and its entries are the
     * page titles.
     */
    final String[] TITLES = new String[]{"", ""};
    TextView frag_shopp_free;
    /**
     * Static, so other code can reach these views without a fragment instance. They point at
     * whichever view was inflated last.
     */
    public static TextView home_coins_other, home_coins_follow, shop_username;
    LinearLayout title_en, title_fa;

    /**
     * Must run after pager is assigned, because the listeners below call it directly. Tab 1 is
     * tied to page 1 and tab 2 to page 0.
     */
    private void TabChanger() {
        tab_1_en = rootView.findViewById(R.id.tab_1_en);
        tab_1_di = rootView.findViewById(R.id.tab_1_di);
        tab_2_en = rootView.findViewById(R.id.tab_2_en);
        tab_2_di = rootView.findViewById(R.id.tab_2_di);
        tab_1_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
            }
        });
        tab_2_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(0);
            }
        });
        // Page 1 shows tab_1_en and tab_2_di, so only tab 2 is clickable; page 0 is the mirror
        // image. Any other position changes nothing.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    // Posted through MainActivity.activity, so MainActivity.activity must be set
                    // before a page change.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tab_1_en.setVisibility(View.VISIBLE);
                            tab_1_di.setVisibility(View.GONE);
                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (position == 0) {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);
                            tab_2_en.setVisibility(View.VISIBLE);
                            tab_2_di.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Picks the English or Persian layout. Both must contain every id looked up below, or
        // findViewById returns null and the first call on that view fails.
        if (Application.isEnglish()) {
            rootView = inflater.inflate(R.layout.frag_main_shop_en, container, false);
        } else {
            rootView = inflater.inflate(R.layout.frag_main_shop, container, false);
        }

        context = rootView.getContext();
        ImageView typography = rootView.findViewById(R.id.typography);
        if (Application.isEnglish()) {
            typography.setImageResource(R.drawable.typography_en);
        } else {
            typography.setImageResource(R.drawable.typography_fa);
        }
        home_coins_other = rootView.findViewById(R.id.home_coins_other);
        home_coins_follow = rootView.findViewById(R.id.home_coins_follow);
        shop_username = rootView.findViewById(R.id.shop_username);
        title_fa = rootView.findViewById(R.id.title_fa);
        title_en = rootView.findViewById(R.id.title_en);
        frag_shopp_free = rootView.findViewById(R.id.frag_shopp_free);
        frag_shopp_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rewarded ad uses the activity and its shared wait object, not this
                // fragment's context.
                Application.showRewardedAd(MainActivity.activity, MainActivity.wait);
            }
        });
        // Switches the main pager to page 1 and marks bottom tab 2 as selected. Tab 2 shows its
        // ic2 icon and #FF7840 text, while tabs 1, 4 and 5 show their ic icon and black text. Tab
        // 3 is left unchanged.
        rootView.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.pager.setCurrentItem(1);
                MainActivity.bottomnav_tab1_ic2.setVisibility(View.GONE);
                MainActivity.bottomnav_tab2_ic2.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab4_ic2.setVisibility(View.GONE);
                MainActivity.bottomnav_tab5_ic2.setVisibility(View.GONE);
                MainActivity.bottomnav_tab1_ic.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab2_ic.setVisibility(View.GONE);
                MainActivity.bottomnav_tab4_ic.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab5_ic.setVisibility(View.VISIBLE);
                MainActivity.bottomnav_tab1_txt.setTextColor(Color.parseColor("#000000"));
                MainActivity.bottomnav_tab2_txt.setTextColor(Color.parseColor("#FF7840"));
                MainActivity.bottomnav_tab4_txt.setTextColor(Color.parseColor("#000000"));
                MainActivity.bottomnav_tab5_txt.setTextColor(Color.parseColor("#000000"));
            }
        });
        if (Application.isEnglish()) {
            title_en.setVisibility(View.VISIBLE);
            title_fa.setVisibility(View.GONE);
            // Each balance line calls FuncDatabases.GetLastUser again instead of reading it once.
            // The labels differ by language, and the values are the same.
            home_coins_other.setText("Other Coins: " + FuncDatabases.GetLastUser().getCOIN_OTHER());
            home_coins_follow.setText("Follow Coins: " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        } else {
            title_en.setVisibility(View.GONE);
            title_fa.setVisibility(View.VISIBLE);
            home_coins_other.setText("سکه مشترک: " + FuncDatabases.GetLastUser().getCOIN_OTHER());
            home_coins_follow.setText("سکه فالوور: " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());
        }
        // Shown as two spaces, then "@", then the stored username.
        shop_username.setText("  @" + FuncDatabases.GetLastUser().getUSERNAME());
        pager = rootView.findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both child fragments created while either is
        // visible.
        pager.setOffscreenPageLimit(2);
        // getChildFragmentManager nests the pages under this fragment's lifecycle.
        pager.setAdapter(new AdapterPageSefaresh(getChildFragmentManager()));
        // Set before TabChanger attaches its listener, so the first page's tab visibility comes
        // from the layout, not from onPageSelected.
        pager.setCurrentItem(1);
        TabChanger();
        return rootView;
    }


    /**
     * Shared between purchVIP, which builds it, and the handler callbacks, which call purchase and
     * consumePurchase on it.
     */
    public static StoreBillingProcessor billingProcessor;
    /**
     * Written by purchVIP before the processor is built, so onBillingInitialized buys the product
     * chosen by the latest call.
     */
    public static String SKU = "";
    /**
     * One static handler is passed to each new processor, so every callback works through static
     * state and MainActivity, never a fragment instance.
     */
    public static StoreBillingProcessor.BillingHandler mBillingMethods = new StoreBillingProcessor.BillingHandler() {

        @Override
        public void onPurchaseHistoryRestored() {
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            SharedPreferences sp = MainActivity.activity.getSharedPreferences("FirstRunPay", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Defaults to true, so the first restore on a device only clears the flag, with no
            // toast and no consume.
            Boolean FirstRunPay = sp.getBoolean("FIRSTRUNPay", true);
            if (FirstRunPay) {
                //--- If is the first run
                editor.putBoolean("FIRSTRUNPay", false);
                // commit writes synchronously, so the flag is already stored if another restore
                // arrives soon after.
                editor.commit();
            } else {
                if (Application.isEnglish()) {
                    MainActivity.Toast(MainActivity.activity, "Thank You For Buy :-)");
                } else {
                    MainActivity.Toast(MainActivity.activity, "\u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0635\u0648\u0631\u062a \u06af\u0631\u0641\u062a . \u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u0633\u06a9\u0647 \u0628\u0647 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0648\u0627\u0631\u06cc\u0632 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u062d\u0627\u0635 \u0646\u0645\u0627\u06cc\u06cc\u062f");
                }
                // Consumes the static SKU from the latest purchVIP call, not an id taken from the
                // restored history.
                Frag_Main_Shop.billingProcessor.consumePurchase(SKU);
                Log.i("Payyyy", "onPurchaseHistoryRestored");
            }
        }

        @Override
        public void onProductPurchased(String sku, String message, PurchaseDetails details) {
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            // A non-null message from the processor is shown as a platform Toast. Otherwise a
            // localized thank-you goes through MainActivity.Toast.
            if (message != null) {
                Toast.makeText(MainActivity.activity, message, Toast.LENGTH_SHORT).show();
            } else {
                if (Application.isEnglish()) {
                    MainActivity.Toast(MainActivity.activity, "Thank You For Buy :-)");
                } else {
                    MainActivity.Toast(MainActivity.activity, "\u0627\u0632 \u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u0633\u067e\u0627\u0633\u06af\u0632\u0627\u0631\u06cc\u0645 \u060c \u0633\u06a9\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0628\u0647 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0627\u0636\u0627\u0641\u0647 \u0634\u062f :-)");
                }
            }
            // Consumes by the id in details, unlike the restore and error paths, which use the
            // static SKU.
            Frag_Main_Shop.billingProcessor.consumePurchase(details.productId);
            Log.i("Payyyy", "onProductPurchased");
        }

        @Override
        public void onBillingInitialized() {
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            // Buying begins only once billing reports it is ready, using the SKU purchVIP stored
            // just before building the processor.
            Frag_Main_Shop.billingProcessor.purchase(MainActivity.activity, SKU);
            Log.i("Payyyy", "onBillingInitialized : " + SKU);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            Log.i("Payyyy", "onBillingError : " + errorCode);
            MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
            // Codes 101, 205 and 7 each get their own handling. Any other code gets a localized
            // failure toast.
            if (errorCode == 101) {
                // This message is fixed and does not branch on Application.isEnglish.
                MainActivity.Toast(MainActivity.activity, "کافه بازار نصب نیست ! لطفا آن را از سایت www.cafebazaar.ir دریافت کنید");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir"));
                // Opens the store's website in a browser, with a fade transition taken from the
                // app's animations.
                MainActivity.activity.startActivity(myIntent);
                MainActivity.activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else if (errorCode == 205) {
                MainActivity.Toast(MainActivity.activity, "\u0627\u06cc\u0646 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0642\u0627\u0628\u0644 \u0647\u06a9 \u0646\u06cc\u0633\u062a ! \u0644\u0637\u0641\u0627 \u062a\u0644\u0627\u0634 \u0628\u06cc \u0645\u0648\u0631\u062f \u0646\u0641\u0631\u0645\u0627\u06cc\u06cc\u062f ...");
            } else if (errorCode == 7) {
                // Same text as the later-restore toast above. The SKU is then consumed just as in
                // that path.
                MainActivity.Toast(MainActivity.activity, "\u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0635\u0648\u0631\u062a \u06af\u0631\u0641\u062a . \u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u0633\u06a9\u0647 \u0628\u0647 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0648\u0627\u0631\u06cc\u0632 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u062d\u0627\u0635 \u0646\u0645\u0627\u06cc\u06cc\u062f");
                Frag_Main_Shop.billingProcessor.consumePurchase(SKU);
            } else {
                if (Application.isEnglish()) {
                    MainActivity.Toast(MainActivity.activity, "Unsuccessful payment !");
                } else {
                    MainActivity.Toast(MainActivity.activity, "پرداخت ناموفق !");
                }
            }
        }
    };

    // Starts the VIP purchase through the store selected by the configured market flag
    public static void purchVIP() {
        // Application.zeroText picks the payment route. "0" and "3" both build a Cafe Bazaar
        // processor with rsaPublicKey. "1" builds a Myket processor with secondRsaPublicKey. "4"
        // builds no processor and only opens a browser. Any other value does nothing, and SKU
        // stays as it was.
        if (Application.zeroText.equals("0")) {
            SKU = MainActivity.VIPSHOP_Key;
            billingProcessor = new StoreBillingProcessor(MainActivity.activity, Application.rsaPublicKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), Market.CAFE_BAZAAR, mBillingMethods);
        } else if (Application.zeroText.equals("1")) {
            SKU = MainActivity.VIPSHOP_Key;
            billingProcessor = new StoreBillingProcessor(MainActivity.activity, Application.secondRsaPublicKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), Market.MYKET, mBillingMethods);
        } else if (Application.zeroText.equals("4")) {
            SKU = MainActivity.VIPSHOP_Key;
            // Two query parameters are appended directly: for payStartUrl "P", SKU "v" and user id
            // "9", the result is "P?Key=v&ID=9".
            String url = Application.payStartUrl + "?Key=" + SKU + "&ID=" + FuncDatabases.GetLastUser().getUSERID();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.activity.startActivity(i);
        } else if (Application.zeroText.equals("3")) {
            SKU = MainActivity.VIPSHOP_Key;
            billingProcessor = new StoreBillingProcessor(MainActivity.activity, Application.rsaPublicKey, Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), Market.CAFE_BAZAAR, mBillingMethods);
        }
    }

    /**
     * Runs on each return to this screen, not only on the first show.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
    }

    /**
     * Inner, not static, so it can read this fragment's TITLES.
     */
    public class AdapterPageSefaresh extends FragmentPagerAdapter {
        public AdapterPageSefaresh(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 holds Frag_Main_Shop_Frag2 and every other position holds
            // Frag_Main_Shop_Frag. With a count of two, that means page 1.
            if (position == 0) {
                return new Frag_Main_Shop_Frag2();
            } else {
                return new Frag_Main_Shop_Frag();
            }
        }

        @Override
        public int getCount() {
            // Returns 2, so only positions 0 and 1 exist, matching the two tab headers.
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

}
