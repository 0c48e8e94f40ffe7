/*
 * Builds the order screen: it inflates a layout chosen by language, hosts four child pages in a
 * ViewPager under a custom four-tab bar, and exposes add_sefaresh to post an order to the server.
 * onCreateView fills the static fragmentManager and wait dialog and resets
 * MainActivity.COMMETS_SETED, and add_sefaresh uses wait without building it, so this view must be
 * created before any order is sent. Page changes decide which of each tab's two views is visible,
 * with pages held in reverse tab order. An order goes out as a multipart POST, and the short text
 * reply picks a toast; on success the stored coin balance is reduced and each page's UpdateCoin is
 * called.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import org.json.JSONArray;

/**
 * Fragment holding the four order pages; the static members let add_sefaresh be called from those
 * pages without a reference to this instance.
 */
public class Frag_Main_Sefaresh extends Fragment {

    View rootView;
    /**
     * Set to this fragment's child manager in onCreateView, so the pages are owned by this
     * fragment rather than the activity; being static, it points at the most recently created
     * instance.
     */
    public static FragmentManager fragmentManager;
    ViewPager pager;
    Context context;

    /**
     * Only its length is used for the page count (four); every title is empty, so getPageTitle
     * returns "" for each position.
     */
    String[] TITLES = {"", "", "", ""};
    /**
     * Each tab has an _en and a _di view: the selected tab shows _en and hides _di, every other
     * tab shows _di, and only the _di views take clicks.
     */
    RelativeLayout tab_1_en, tab_1_di, tab_2_en, tab_2_di, tab_3_en, tab_3_di, tab_4_en, tab_4_di;
    /**
     * Shared, non-cancelable indeterminate progress dialog shown while an order request runs; each
     * reply branch of add_sefaresh dismisses it.
     */
    public static MaterialDialog wait;


    /**
     * Inflates the layout, wires the shop button, title and typography by language, builds the
     * wait dialog and sets up the pager, in that order, since TabChanger needs rootView and pager
     * already assigned.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The English and default layouts must both define every id looked up below, or
        // findViewById returns null and the later calls fail.
        if (Application.isEnglish()) {
            rootView = inflater.inflate(R.layout.frag_main_sefaresh_en, container, false);
        } else {
            rootView = inflater.inflate(R.layout.frag_main_sefaresh, container, false);
        }

        context = rootView.getContext();
        // The child manager is the one passed to the adapter, so page fragments are restored with
        // this fragment.
        fragmentManager = getChildFragmentManager();

        ImageView img_typography =  rootView.findViewById(R.id.typography);

        if (Application.isEnglish()) {
            img_typography.setImageResource(R.drawable.typography_en);
        } else {
            img_typography.setImageResource(R.drawable.typography_fa);
        }

        // Jumps the activity's main pager to page 1 and repaints the bottom bar by hand, since
        // that bar is not driven by the pager here.
        rootView.findViewById(R.id.go_to_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For tab 2 the alternate icon is shown and the normal one hidden, the reverse of
                // tabs 1, 4 and 5, and its label gets the accent color while the rest go black.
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

        // Clears the comment list on each view creation; add_sefaresh sends it only for part "2".
        MainActivity.COMMETS_SETED = new JSONArray();

        LinearLayout title_fa = rootView.findViewById(R.id.title_fa);
        LinearLayout title_en = rootView.findViewById(R.id.title_en);

        if (Application.isEnglish()) {
            title_en.setVisibility(View.VISIBLE);
            title_fa.setVisibility(View.GONE);
        } else {
            title_en.setVisibility(View.GONE);
            title_fa.setVisibility(View.VISIBLE);
        }

        // Built from MainActivity.activity, so that static must already be set when this view is
        // created.
        wait = new MaterialDialog.Builder(MainActivity.activity)
                .content("Please wait ...")
                .progress(true, 0)
                .cancelable(false)
                .build();

        pager = rootView.findViewById(R.id.pager);
        // With four pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(3);

        AdapterPageSefaresh adapterViewPager;
        adapterViewPager = new AdapterPageSefaresh(fragmentManager);
        pager.setAdapter(adapterViewPager);
        // Starts on page 3, which holds Frag_Main_Sefaresh_Frag, the page behind tab 1.
        pager.setCurrentItem(3);

        // The page listener is attached only after setCurrentItem(3), so the starting tab
        // highlight comes from the layout's own visibility values, not from onPageSelected.
        TabChanger();

        return rootView;
    }

    /**
     * Maps pager positions to the four page fragments in reverse order: position 0 is Frag4 and
     * position 3 is Frag.
     */
    public class AdapterPageSefaresh extends FragmentPagerAdapter {

        public AdapterPageSefaresh(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // Always 4 here, matching the four branches of getItem.
            return TITLES.length;
        }

        // Returns the fragment to display for that page (pages are in reverse tab order)
        @Override
        public Fragment getItem(int position) {
            // Any position above 2 falls to the last branch, so only 0 to 3 are expected; e.g.
            // position 1 gives Frag3, which tab_3 selects.
            if (position == 0)
            {
                return new Frag_Main_Sefaresh_Frag4();
            } else if (position == 1) {
                return new Frag_Main_Sefaresh_Frag3();
            } else if (position == 2) {
                return new Frag_Main_Sefaresh_Frag2();
            } else {
                return new Frag_Main_Sefaresh_Frag();
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the empty titles, so every page reports an empty title.
            return TITLES[position];
        }

    }

    /**
     * Binds the tab views, makes each tab's _di view jump to its page and keeps the highlight in
     * step with the pager; tab n maps to page 4 - n, e.g. tab_2 to page 2 and tab_4 to page 0.
     */
    private void TabChanger() {

        tab_1_en = rootView.findViewById(R.id.tab_1_en);
        tab_1_di = rootView.findViewById(R.id.tab_1_di);

        tab_2_en = rootView.findViewById(R.id.tab_2_en);
        tab_2_di = rootView.findViewById(R.id.tab_2_di);

        tab_3_en = rootView.findViewById(R.id.tab_3_en);
        tab_3_di = rootView.findViewById(R.id.tab_3_di);

        tab_4_en = rootView.findViewById(R.id.tab_4_en);
        tab_4_di = rootView.findViewById(R.id.tab_4_di);

        // Tab 1 selects page 3 because the adapter stores pages in reverse tab order.
        tab_1_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(3);
            }
        });

        tab_2_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });

        tab_3_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });

        tab_4_di.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });

        // Also fires on swipes, so swiping and tapping share the same highlight logic.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {

                // Each branch shows the selected tab's _en view and the _di view of the other
                // three; position 3 highlights tab 1.
                if (position == 3) {

                    // Posts the visibility changes through the activity's UI thread;
                    // onPageSelected is already called on that thread, so this mostly queues the
                    // update.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tab_1_en.setVisibility(View.VISIBLE);
                            tab_1_di.setVisibility(View.GONE);

                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);

                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di.setVisibility(View.VISIBLE);

                            tab_4_en.setVisibility(View.GONE);
                            tab_4_di.setVisibility(View.VISIBLE);
                        }
                    });

                } else if (position == 2) {

                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);

                            tab_2_en.setVisibility(View.VISIBLE);
                            tab_2_di.setVisibility(View.GONE);

                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di.setVisibility(View.VISIBLE);

                            tab_4_en.setVisibility(View.GONE);
                            tab_4_di.setVisibility(View.VISIBLE);
                        }
                    });

                } else if (position == 1) {

                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);

                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);

                            tab_3_en.setVisibility(View.VISIBLE);
                            tab_3_di.setVisibility(View.GONE);

                            tab_4_en.setVisibility(View.GONE);
                            tab_4_di.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (position == 0) {

                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di.setVisibility(View.VISIBLE);

                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di.setVisibility(View.VISIBLE);

                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di.setVisibility(View.VISIBLE);

                            tab_4_en.setVisibility(View.VISIBLE);
                            tab_4_di.setVisibility(View.GONE);
                        }
                    });

                }
            }
        });


    }

    /**
     * Sends one order to add_sefaresh.php and reports the reply; part picks the order form: "0"
     * sends nameUser and charges COIN_FOLLOW, "2" adds the stored comment list, and any other
     * value sends a shortened textPost and charges COIN_OTHER.
     */
    public static void add_sefaresh(
            String idUserReq,
            String idUser,
            String usernameUser,
            String nameUser,
            String picUser,
            String idPost,
            String codePost,
            String linkPost,
            String textPost,
            String darkhasti,
            String startCounter,
            String part
    ) {


        // When isPrivate is set and the requesting id equals the target id, no request is sent and
        // only the page-closed message is shown.
        if (Application.isPrivate && idUserReq.equals(idUser)) {
            if (Application.isEnglish()) {
                MainActivity.Toast(MainActivity.activity, "Your page is closed, please put your page in public mode first, then log out once and log in again and place your order.");
            } else {
                MainActivity.Toast(MainActivity.activity, "پیج شما بسته است ، لطفا ابتدا پیج خود را در حالت عمومی قرار داده ، سپس یک بار از برنامه خارج و مجددا وارد شوید و اقدام به ثبت سفارش کنید");
            }
        } else {

            // Shown before the request starts; from here on each reply branch must dismiss it, or
            // the non-cancelable dialog stays up.
            wait.show();

            // The URL is built by joining Application.baseUrl with the script name, so baseUrl
            // must end with its own path separator.
            AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "add_sefaresh.php");

            // Timeout is in milliseconds, so the request fails after 40 seconds without a reply
            // and takes the error branch.
            request.setTimeout(40000);

            MultipartFormDataBody params = new MultipartFormDataBody();

            // write params
            params.addStringPart("id_user_req", idUserReq); // id user
            params.addStringPart("id_user", idUser); // id user
            params.addStringPart("username_user", usernameUser); // username_user
            // For part "2" the current MainActivity.COMMETS_SETED array is sent as its JSON text;
            // other parts send an empty string.
            if (part.equals("2")) {
                params.addStringPart("comments", MainActivity.COMMETS_SETED.toString()); // comments
            } else {
                params.addStringPart("comments", ""); // comments
            }
            params.addStringPart("pic_user", picUser); // pic_user
            params.addStringPart("id_post", idPost); // id_post

            // An empty code is sent as is; any other code is wrapped into a full post address with
            // a copy-link query suffix.
            if (codePost.equals("")) {
                params.addStringPart("code_post", codePost); // code_post
            } else {
                params.addStringPart("code_post", "https://www.instagram.com/p/" + codePost + "/?utm_medium=copy_link"); // code_post
            }


            params.addStringPart("link_post", linkPost); // link_post
            // Part "0" sends the name and an empty post text; other parts send an empty name and
            // the post text instead.
            if (part.equals("0")) {
                params.addStringPart("name_user", nameUser); // name_user
                params.addStringPart("text_post", ""); // text_post
            } else {
                params.addStringPart("name_user", ""); // name_user
                // Texts of 20 or more characters are sent as their first 19 characters, e.g. a
                // 25-character text becomes 19 characters; shorter texts go unchanged.
                if (textPost.length() >= 20) {
                    params.addStringPart("text_post", textPost.substring(0, 19)); // text_post
                } else {
                    params.addStringPart("text_post", textPost); // text_post
                }
            }
            params.addStringPart("darkhasti", darkhasti); // darkhasti
            params.addStringPart("start_counter", startCounter); // start_counter
            params.addStringPart("part", part); // part
            // The version number and device id are sent with every order so the server can compare
            // them, as the wrong_androidid reply below shows.
            params.addStringPart("Version", String.valueOf(66)); // Version
            params.addStringPart("AndroidID", Application.getAndroidId()); // AndroidID

            request.setBody(params);

            // on receive
            AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {

                // Runs as the HTTP client's callback, so each branch posts its toast and dialog
                // work to the UI thread; e is set on timeout or connection failure and result is
                // then not used.
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse response, final String result) {
                    if (e != null) {

                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Application.isEnglish()) {
                                    MainActivity.Toast(MainActivity.activity, "Error To Connect");
                                } else {
                                    MainActivity.Toast(MainActivity.activity, "خطا در ارتباط با سرور جهت ثبت سفارش !");
                                }
                                wait.dismiss();
                            }
                        });

                        e.printStackTrace();
                    } else {

                        // Logs the raw reply before matching, which helps when it matches none of
                        // the expected words.
                        Log.i("asdqwgasf", result);

                        // Each fixed reply is accepted with or without a leading byte order mark,
                        // since equals would otherwise miss a reply prefixed with one.
                        if (result.equals("\uFEFFok") || result.equals("ok")) {

                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Your order was successfully recorded and run");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "سفارش شما با موفقیت ثبت و اجرا آن شروع شد");
                                    }
                                    if (part.equals("0")) {
                                        // The local balance is reduced by twice darkhasti, e.g.
                                        // darkhasti "50" takes 100 coins; both stored value and
                                        // darkhasti must be decimal integer strings for
                                        // Integer.parseInt.
                                        ACCOUNTS accounts = FuncDatabases.GetLastUser();
                                        accounts.getCOIN_FOLLOW();
                                        FuncDatabases.Update("COIN_FOLLOW", String.valueOf(Integer.parseInt(accounts.getCOIN_FOLLOW()) - ((Integer.parseInt(darkhasti) * 2) )));
                                    } else {
                                        ACCOUNTS accounts = FuncDatabases.GetLastUser();
                                        accounts.getCOIN_OTHER();
                                        FuncDatabases.Update("COIN_OTHER", String.valueOf(Integer.parseInt(accounts.getCOIN_OTHER()) - ((Integer.parseInt(darkhasti) * 2))));
                                    }
                                    // Called after the database update so each page class can pick
                                    // up the new balance.
                                    Frag_Main_Sefaresh_Frag.UpdateCoin();
                                    Frag_Main_Sefaresh_Frag2.UpdateCoin();
                                    Frag_Main_Sefaresh_Frag3.UpdateCoin();
                                    Frag_Main_Sefaresh_Frag4.UpdateCoin();
                                    wait.dismiss();
                                }
                            });

                        } else if (result.equals("\uFEFFno") || result.equals("no")) {

                            // A "no" reply shows an order error in the non-English text and a
                            // connection error in English.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Error To Connect");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "خطا در ثبت سفارش شما !");
                                    }

                                    wait.dismiss();
                                }
                            });
                        } else if (result.equals("\uFEFFno_coin") || result.equals("no_coin")) {

                            // The server reports too few coins; nothing is deducted locally in
                            // this branch.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "You do not have enough coins");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "سکه های شما جهت ثبت این سفارش کافی نیست !");
                                    }

                                    wait.dismiss();
                                }
                            });
                        } else if (result.equals("\uFEFFblock") || result.equals("block")) {

                            // Here the dialog is dismissed before the toast, unlike the other
                            // branches; the order has no effect on the user.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wait.dismiss();

                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Please reopen application");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "خطایی در دریافت اطلاعات پیش آمده ! لطفا یک بار برنامه را باز و بسته کنید");
                                    }
                                }
                            });
                        } else if (result.equals("\uFEFFold") || result.equals("old")) {

                            // An "old" reply means a similar order is still running, so the user
                            // is asked to wait.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "You have a running order, please wait until the end");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "شما از قبل چنین سفارشی ثبت کرده اید ، لطفا تا تکمیل سفارش قبلی خود شکیبا باشید.");
                                    }

                                    wait.dismiss();
                                }
                            });
                        } else if (result.equals("\uFEFFexist") || result.equals("exist")) {

                            // An "exist" reply marks a duplicate order; only a message is shown.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "This is duplicate order. Please wait to get complete and submit again");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "چنین سفارشی از قبل ثبت کرده اید لطفا تا تکمیل آن صبر کنید و مجددا اقدام کنید");
                                    }

                                    wait.dismiss();
                                }
                            });
                        } else if (result.contains("min")) {
                            // Matched with contains, so any reply holding "min" lands here, and it
                            // must carry a comma so value[1] exists.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The part after the first comma is the minimum quantity, e.g.
                                    // "min,100" gives value[1] = "100".
                                    String[] value = result.split(",");

                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, String.format("The minimum order quantity is %s", value[1]));
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, String.format("حداقل تعداد سفارش %s عدد میباشد", value[1]));
                                    }

                                    wait.dismiss();
                                }
                            });
                        } else if (result.contains("wrong_androidid")) {
                            // Checked after "min", so a reply containing both words is treated as
                            // a minimum-quantity reply.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(MainActivity.activity, "Error To Connect");
                                    } else {
                                        MainActivity.Toast(MainActivity.activity, "خطا در ارتباط با سرور جهت ثبت سفارش !");
                                    }

                                    wait.dismiss();
                                }
                            });
                        } else {

                            // Any other reply is shown to the user word for word.
                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.Toast(MainActivity.activity, result);
                                    wait.dismiss();
                                }
                            });
                        }
                    }
                }
            });
        }
    }


}
