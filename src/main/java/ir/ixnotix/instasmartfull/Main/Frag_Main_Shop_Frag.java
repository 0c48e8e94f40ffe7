/*
 * Loads the shop's package list from the server and shows the packages whose Model is "0" as
 * tappable cards, each tap starting a purchase. get() posts to the shop endpoint. Its callback
 * parses the JSON on the UI thread into maps appended to hash_shop_follow, which the inner adapter
 * reads directly, then refreshes the list and swaps the progress bar for the scroll view.
 * setUserVisibleHint starts get() once per view through the see flag, and onDestroyView resets
 * that flag. On a tap, the adapter picks a payment route from Application.zeroText and stores the
 * chosen SKU and billing processor in static fields of Frag_Main_Shop.
 */
package ir.ixnotix.instasmartfull.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.AsyncHttpPost;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.BillingProcessor;
import billing.Market;

/**
 * Shop tab for packages whose Model is "0". The list is fetched the first time the tab
 * becomes visible after each view is made, and kept in hash_shop_follow.
 */
public class Frag_Main_Shop_Frag extends Fragment {

    View rootView;
    Context context;
    /**
     * Both views are assigned in onCreateView; get() changes their visibility when the request
     * ends, whether it succeeds, comes back empty or fails.
     */
    ProgressBar progressbar;
    ScrollView sc_shop;

    /**
     * Each entry maps the eight JSON keys to string values. A new empty list is made in every
     * onCreateView, and entries are added only on the UI thread, where the adapter also reads
     * them.
     */
    List<HashMap<String, Object>> hash_shop_follow;
    RecyclerView list_shop_follow;
    Adapter_Shop_Follow adapter_shop_follow;

    /**
     * Becomes true once a fetch has started for the current view, so later visibility callbacks do
     * not fetch again and append the same packages twice.
     */
    boolean see = false;

    /**
     * Needs onCreateView to have run first, because the callback writes to hash_shop_follow, the
     * adapter, the progress bar and the scroll view. The list is only ever appended to and never
     * cleared, so a second call on the same view would duplicate every row.
     */
    public void get() {

        final AsyncHttpPost post = new AsyncHttpPost(Application.baseUrl + "get_shop.php");
        // The timeout is in milliseconds; a request that times out reaches onCompleted with a
        // non-null exception and takes the error branch.
        post.setTimeout(8000);

        // The callback runs off the UI thread, which is why every touch of the list or the views
        // below is posted through runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, String t) {
                if (e == null) {

                    Log.i("daswqgadfad", t);


                    // An empty body or "[]" adds no rows; the bar is still hidden and the empty
                    // list shown.
                    if (!t.equals("") && !t.equals("[]")) {

                        final String finalT = t;
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Every element must carry all eight keys, because getString
                                    // throws on a missing key. A throw skips to the catch, keeping
                                    // the rows added before it and dropping the rest. Numeric JSON
                                    // values are stored as their string form.
                                    JSONArray jsonArray = new JSONArray(finalT);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        final HashMap<String, Object> hash = new HashMap<>();

                                        hash.put("ID", jsonObject.getString("ID"));
                                        hash.put("Name", jsonObject.getString("Name"));
                                        hash.put("KeyMarket", jsonObject.getString("KeyMarket"));
                                        hash.put("Price", jsonObject.getString("Price"));
                                        hash.put("USD", jsonObject.getString("USD"));
                                        hash.put("Number_Buy", jsonObject.getString("Number_Buy"));
                                        hash.put("Number_Get", jsonObject.getString("Number_Get"));
                                        hash.put("Model", jsonObject.getString("Model"));

                                        // this tab lists only the packages of model "0"
                                        if (jsonObject.getString("Model").equals("0")) {
                                            hash_shop_follow.add(hash);
                                        }

                                    }

                                } catch (Exception e2) {
                                    // A parse failure is only logged; the block below still runs,
                                    // so the bar is hidden and any rows already added are shown.
                                    e2.printStackTrace();
                                }

                                try {
                                    // This code is already on the UI thread, where runOnUiThread
                                    // runs the task immediately, so the refresh follows the parse
                                    // directly.
                                    MainActivity.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Called once, after all rows are in; without it the
                                            // RecyclerView would keep the empty count it had
                                            // before the fetch.
                                            adapter_shop_follow.notifyDataSetChanged();
                                            progressbar.setVisibility(View.GONE);
                                            sc_shop.setVisibility(View.VISIBLE);

                                        }
                                    });
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                            }
                        });

                    } else {
                        MainActivity.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressbar.setVisibility(View.GONE);
                                sc_shop.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed request the bar becomes INVISIBLE rather than GONE, so
                            // it still takes its layout space while the empty scroll view is
                            // shown.
                            progressbar.setVisibility(View.INVISIBLE);
                            sc_shop.setVisibility(View.VISIBLE);
                        }
                    });
                    e.printStackTrace();
                }
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment manager adds the
        // returned view to the container.
        rootView = inflater.inflate(R.layout.frag_main_shop_frag, container, false);
        context = rootView.getContext();

        progressbar = rootView.findViewById(R.id.progressbar);
        sc_shop = rootView.findViewById(R.id.sc_shop);

        // The adapter reads this field directly, so the list must exist before the RecyclerView
        // asks the adapter for its count.
        hash_shop_follow = new ArrayList<>();
        adapter_shop_follow = new Adapter_Shop_Follow(MainActivity.activity);
        list_shop_follow = rootView.findViewById(R.id.list_shop_follow);
        list_shop_follow.setLayoutManager(new LinearLayoutManager(MainActivity.activity, LinearLayoutManager.VERTICAL, false));
        list_shop_follow.hasFixedSize();
        list_shop_follow.setAdapter(adapter_shop_follow);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on every visibility change, but only the first visible one after each new view
        // starts a fetch.
        if (isVisibleToUser && !see) {
            see = true;
            get();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts with an empty list, so it loads again when the tab is shown.
        see = false;
    }


    /**
     * Holds no copy of the data: it indexes the outer hash_shop_follow, so new rows appear only
     * after notifyDataSetChanged.
     */
    class Adapter_Shop_Follow extends RecyclerView.Adapter<Adapter_Shop_Follow.contentViewHolder> {

        Context context;

        public Adapter_Shop_Follow(Context context) {
            this.context = context;
        }

        @Override
        public Adapter_Shop_Follow.contentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The row layout is chosen by language each time a holder is created; holders made
            // before a language change keep their old layout.
            if (Application.isEnglish()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop_en, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop, parent, false);
            }
            return new Adapter_Shop_Follow.contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(contentViewHolder contentViewHolder, int position) {


            // Raw map of strings, captured as final so the click listener reads this row's
            // KeyMarket when the card is tapped.
            final HashMap item = hash_shop_follow.get(position);

            contentViewHolder.row_shop_number_get.setText(item.get("Number_Get").toString());

            if (Application.isEnglish()) {
                contentViewHolder.row_shop_number_get_title.setText(" Follow Coins");
            } else {
                contentViewHolder.row_shop_number_get_title.setText(" سکه فالوور");
            }

            contentViewHolder.row_shop_number_buy.setText(item.get("Number_Buy").toString());

            // The struck-through count is shown only when the package gives more than the bought
            // amount. For example, Number_Get 120 and Number_Buy 100 shows it, while 100 and 100
            // hides it. parseInt throws NumberFormatException on any value that is not a plain
            // integer.
            if (Integer.parseInt(item.get("Number_Get").toString()) > Integer.parseInt(item.get("Number_Buy").toString())) {
                contentViewHolder.row_shop_number_buy.setVisibility(View.VISIBLE);
            } else {
                contentViewHolder.row_shop_number_buy.setVisibility(View.GONE);
            }


            // Prices use US digit grouping, so "15000" becomes "15,000". When zeroText is "4" the
            // non-English suffix is always used; otherwise the suffix follows the language.
            if (Application.zeroText.equals("4")) {
                contentViewHolder.row_shop_buy.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(item.get("Price").toString())) + " تومان");
            } else if (Application.isEnglish()) {
                contentViewHolder.row_shop_buy.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(item.get("Price").toString())) + " Toman");
            } else {
                contentViewHolder.row_shop_buy.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(item.get("Price").toString())) + " تومان");
            }


            // A new listener is set on every bind, so a recycled holder acts on the row it
            // currently shows.
            contentViewHolder.row_shop_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // zeroText picks the route. "0" and "3" build a Cafe Bazaar processor with
                    // rsaPublicKey, "1" builds a Myket one with secondRsaPublicKey, and "4" opens
                    // a web page. Any other value makes the tap do nothing.
                    if (Application.zeroText.equals("0")) {

                        // SKU and billingProcessor are static on Frag_Main_Shop and written by
                        // both shop tabs, so each tap overwrites whatever the last one set.
                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();
                        Frag_Main_Shop.billingProcessor = new BillingProcessor(MainActivity.activity, Application.rsaPublicKey,
                                Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), Market.CAFE_BAZAAR, Frag_Main_Shop.mBillingMethods);

                    } else if (Application.zeroText.equals("1")) {

                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();
                        Frag_Main_Shop.billingProcessor = new BillingProcessor(MainActivity.activity, Application.secondRsaPublicKey,
                                Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), Market.MYKET, Frag_Main_Shop.mBillingMethods);

                    } else if (Application.zeroText.equals("4")) {

                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();

                        // The package key and the user ID from FuncDatabases.GetLastUser() are
                        // joined onto the URL as the Key and ID query values. The URI is then
                        // opened by whatever app handles ACTION_VIEW for it.
                        Uri webpage = Uri.parse(Application.payStartUrl + "?Key=" + Frag_Main_Shop.SKU + "&ID=" + FuncDatabases.GetLastUser().getUSERID());
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        MainActivity.activity.startActivity(webIntent);

                    } else if (Application.zeroText.equals("3")) {

                        Frag_Main_Shop.SKU = item.get("KeyMarket").toString();
                        Frag_Main_Shop.billingProcessor = new BillingProcessor(MainActivity.activity, Application.rsaPublicKey,
                                Application.payUrl, FuncDatabases.GetLastUser().getUSERID(), Market.CAFE_BAZAAR, Frag_Main_Shop.mBillingMethods);

                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            // Returns zero until the fetch adds rows, so the list starts out empty.
            return hash_shop_follow.size();
        }

        /**
         * Finds the card and the four text views once per inflated row, so binding does no
         * lookups.
         */
        public class contentViewHolder extends RecyclerView.ViewHolder {

            CardView row_shop_card;
            TextView row_shop_number_get, row_shop_buy, row_shop_number_get_title, row_shop_number_buy;

            public contentViewHolder(View itemView) {
                super(itemView);
                row_shop_card = itemView.findViewById(R.id.row_shop_card);
                row_shop_number_get = itemView.findViewById(R.id.row_shop_number_get);
                row_shop_buy = itemView.findViewById(R.id.row_shop_buy);
                row_shop_number_get_title = itemView.findViewById(R.id.row_shop_number_get_title);
                row_shop_number_buy = itemView.findViewById(R.id.row_shop_number_buy);
                // the bought amount is shown struck through
                row_shop_number_buy.setPaintFlags(row_shop_number_buy.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

}
