/*
 * Shows a paged list of server messages for the last stored account, loading more as the user
 * scrolls down. onCreate builds the views, attaches a scroll listener and calls Get for page 0.
 * Get posts the username, page and a version value, then parses the JSON array reply into maps
 * with ID, Text and Date keys and appends them to HASH_MESSAGES. The scroll listener raises page
 * and calls Get again only while the loading flag allows it. The adapter reads HASH_MESSAGES
 * directly and turns each Date into a relative age in the chosen language.
 */
package ir.ixnotix.instasmartfull;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.ACCOUNTS;
import io.nivad.iab.Databases.FuncDatabases;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class My_Messages extends AppCompatActivity {

    //RECYCLERVIEW
    RecyclerView list_messages;
    /**
     * Created in onCreate and bound to list_messages; its row count is always the current size of
     * HASH_MESSAGES.
     */
    Adapter_Custom adapter_custom;
    /**
     * Kept as a field because the scroll listener queries it for child count, item count and first
     * visible position.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Shared by Get's callbacks and the adapter, and only changed inside runOnUiThread, so the
     * adapter never reads it while the network thread is adding to it.
     */
    List<HashMap<String, Object>> HASH_MESSAGES;
    /**
     * Gates paging. While false, a request is in flight and scrolling asks for no other page. It
     * is set back to true after a non-empty page has been parsed or a later page has failed.
     */
    private boolean loading = true;
    /**
     * Written only by the scroll listener, as scratch values for the end-of-list test.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    NotificationManager mNotificationManager;

    //UI
    RelativeLayout lazyload_laye;
    ProgressBar messages_prog;

    /**
     * Zero-based page sent to the server. Get never changes it: the scroll listener raises it
     * before asking for a page, and the error branch lowers it again when messages are already
     * listed.
     */
    int page = 0;

    /**
     * Sends the current page number and handles the reply asynchronously; every view change in the
     * callback goes through runOnUiThread.
     */
    public void Get() {
        //GET MESSAGES FROM SERVER
        final AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "messages_get.php");
        // Timeout in milliseconds; a timeout reaches the callback as a non-null exception.
        request.setTimeout(4000);
        final MultipartFormDataBody parameters = new MultipartFormDataBody();
        // The username comes from whichever account FuncDatabases.GetLastUser returns.
        ACCOUNTS accounts = FuncDatabases.GetLastUser();
        parameters.addStringPart("username", accounts.getUSERNAME());
        // Concatenation with an empty string turns the int into its decimal text, so page 3 is
        // sent as "3".
        parameters.addStringPart("page", "" + page);
        parameters.addStringPart("Version", "" + 66);
        request.setBody(parameters);
        // executeString hands the whole body to onCompleted as one String, along with the
        // exception and the response.
        AsyncHttpClient.getDefaultInstance().executeString(request,
                new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception e, final AsyncHttpResponse response, final String result) {
                        // On failure the loaders are hidden. Messages already loaded stay listed,
                        // and the next scroll asks for the failed page again.
                        if (e != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Application.isEnglish())
                                        MainActivity.Toast(My_Messages.this, "Error to Connect!");
                                    else
                                        MainActivity.Toast(MainActivity.activity, "خطا در اتصال !");
                                    messages_prog.setVisibility(View.GONE);
                                    // When rows exist the failure came from a scroll request, so
                                    // page is moved back to the page already shown. For example, a
                                    // failed page 2 returns page to 1, and the next scroll raises
                                    // it to 2 and asks again. With no rows the list is hidden and
                                    // page stays where it was.
                                    if (HASH_MESSAGES.size() > 0) {
                                        page--;
                                        loading = true;
                                    } else
                                        list_messages.setVisibility(View.GONE);
                                    lazyload_laye.setVisibility(View.GONE);
                                }
                            });

                            e.printStackTrace();
                            return;
                        }

                        // Any result other than an empty string, "wrong Hash" or "[]" is treated
                        // as a page of messages.
                        if (!result.equals("") && !result.equals("wrong Hash") && !result.equals("[]"))
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A parse error is handled as a failed request.
                                        JSONArray jsonArray = new JSONArray(result);
                                        // Each element must carry ID, Text and Date; getString
                                        // throws if a key is missing, and that lands in the catch
                                        // below.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            HashMap<String, Object> MAP = new HashMap<>();
                                            MAP.put("ID", object.getString("ID"));
                                            MAP.put("Text", object.getString("Text"));
                                            MAP.put("Date", object.getString("Date"));
                                            // Rows are appended, so pages build up in the order
                                            // their replies arrive.
                                            HASH_MESSAGES.add(MAP);
                                        }
                                        messages_prog.setVisibility(View.GONE);
                                        list_messages.setVisibility(View.VISIBLE);
                                        lazyload_laye.setVisibility(View.GONE);
                                        // Rebinds every row, not just the new ones.
                                        adapter_custom.notifyDataSetChanged();
                                        // allow the next page to be requested
                                        loading = true;
                                    } catch (Exception ex) {
                                        // Passing a non-null exception makes onCompleted take the
                                        // error branch and return before it reads the null result.
                                        onCompleted(ex, response, null);
                                    }
                                }
                            });
                        else {
                            // "[]" marks the end of the data, and loading stays false, so
                            // scrolling never requests again. An empty body or "wrong Hash" is
                            // handled as a failed request.
                            if (result.equals("[]"))
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rows already shown means the end of the data was reached
                                        // while scrolling, so only the loaders are hidden. No rows
                                        // means the account has no messages at all, so an
                                        // empty-list notice is shown.
                                        if (HASH_MESSAGES.size() > 0) {
                                            messages_prog.setVisibility(View.GONE);
                                            list_messages.setVisibility(View.VISIBLE);
                                            lazyload_laye.setVisibility(View.GONE);
                                        } else {
                                            if (Application.isEnglish())
                                                MainActivity.Toast(My_Messages.this, "Empty List !");
                                            else
                                                MainActivity.Toast(MainActivity.activity, "لیست خالیست !");
                                            messages_prog.setVisibility(View.GONE);
                                            list_messages.setVisibility(View.GONE);
                                            lazyload_laye.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            else
                                onCompleted(new Exception(result), response, null);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing transition uses the back animations.
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get language Is English or not
        if (Application.isEnglish())
            setContentView(R.layout.my_messages_en);
        else
            setContentView(R.layout.my_messages);


        ImageView typography = findViewById(R.id.typography);
        if (Application.isEnglish())
            typography.setImageResource(R.drawable.typography_en);
        else
            typography.setImageResource(R.drawable.typography_fa);

        findViewById(R.id.backk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.back_in, R.anim.back_out);
            }
        });

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Removes the notification with id 1; any exception is only logged.
            mNotificationManager.cancel(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (Application.isEnglish())
            ((TextView) findViewById(R.id.title)).setText("System messages");

        // Created before the adapter and the first Get, so getItemCount and the callbacks always
        // have a list.
        HASH_MESSAGES = new ArrayList<>();
        lazyload_laye = findViewById(R.id.lazyload_laye);
        messages_prog = findViewById(R.id.messages_prog);
        list_messages = findViewById(R.id.list_messages);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        list_messages.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that content changes do not alter its own size.
        list_messages.setHasFixedSize(true);
        adapter_custom = new Adapter_Custom(this);
        list_messages.setAdapter(adapter_custom);
        list_messages.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a request.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True once the last item is on screen. Example: 10 items, first visible
                        // position 6 and 4 attached children gives 6 + 4 = 10, which is at least
                        // 10, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so that later scroll events cannot start
                            // a second request for the same page.
                            loading = false;
                            page++;
                            lazyload_laye.setVisibility(View.VISIBLE);
                            Get();
                        }
                    }
                }
            }
        });

        //GET MESSAGES
        messages_prog.setVisibility(View.VISIBLE);
        list_messages.setVisibility(View.GONE);
        Get();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font handling reaches this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Binds HASH_MESSAGES rows from the enclosing activity; the language is checked again for each
     * bind and inflate.
     */
    class Adapter_Custom extends RecyclerView.Adapter<Adapter_Custom.content> {
        Context context;

        public Adapter_Custom(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(content holder, int position) {
            final HashMap<String, Object> item = HASH_MESSAGES.get(position);
            // Text is shown exactly as the server sent it.
            holder.row_messages_text.setText(item.get("Text").toString());
            // Final stays empty if Date matches none of the ranges below.
            String Final = "";
            if (Application.isEnglish()) {
                // Date is an age in minutes as an integer string, and a non-numeric value makes
                // parseInt throw. 0 or 1 gives "Now". 2 to 59 shows the value minus one, so 5
                // gives "4 minutes ago". 60 to 1439 gives hours, 150 / 60 = 2. 1440 to 43199 gives
                // days, and 43200 to 518399 gives 30-day months. 518400 and up gives 360-day
                // years, 600000 / 518400 = 1. All divisions truncate.
                if (Integer.parseInt(item.get("Date").toString()) <= 59) {
                    if (item.get("Date").toString().equals("1") || item.get("Date").toString().equals("0"))
                        Final = "Now";
                    else if (!item.get("Date").toString().equals("1") && !item.get("Date").toString().equals("0"))
                        Final = Integer.parseInt(item.get("Date").toString()) - 1 + " minutes ago";
                } else if (Integer.parseInt(item.get("Date").toString()) >= 60 && Integer.parseInt(item.get("Date").toString()) <= 1439)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 + " hours ago";
                else if (Integer.parseInt(item.get("Date").toString()) >= 1440 && Integer.parseInt(item.get("Date").toString()) <= 43199)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 / 24 + " days ago";
                else if (Integer.parseInt(item.get("Date").toString()) >= 43200 && Integer.parseInt(item.get("Date").toString()) <= 518399)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 / 24 / 30 + " months ago";
                else if (Integer.parseInt(item.get("Date").toString()) >= 518400)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 / 24 / 30 / 12 + " years ago";
            } else {
                // Uses the same ranges and arithmetic as the English branch, but with Persian
                // wording. For example, 1500 gives 1500 / 60 / 24 = 1 day.
                if (Integer.parseInt(item.get("Date").toString()) <= 59) {
                    if (item.get("Date").toString().equals("1") || item.get("Date").toString().equals("0"))
                        Final = "همین الان";
                    else if (!item.get("Date").toString().equals("1") && !item.get("Date").toString().equals("0"))
                        Final = Integer.parseInt(item.get("Date").toString()) - 1 + " دقیقه پیش";
                } else if (Integer.parseInt(item.get("Date").toString()) >= 60 && Integer.parseInt(item.get("Date").toString()) <= 1439)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 + " ساعت پیش";
                else if (Integer.parseInt(item.get("Date").toString()) >= 1440 && Integer.parseInt(item.get("Date").toString()) <= 43199)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 / 24 + " روز پیش";
                else if (Integer.parseInt(item.get("Date").toString()) >= 43200 && Integer.parseInt(item.get("Date").toString()) <= 518399)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 / 24 / 30 + " ماه پیش";
                else if (Integer.parseInt(item.get("Date").toString()) >= 518400)
                    Final = Integer.parseInt(item.get("Date").toString()) / 60 / 24 / 30 / 12 + " سال پیش";
            }

            holder.row_messages_date.setText(Final);
        }

        @Override
        public content onCreateViewHolder(ViewGroup parent, int viewType) {
            // Get language Is English or not
            View convertView;
            // Row layout follows the language, in the same way as the activity layout in onCreate.
            if (Application.isEnglish())
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_messages_en, parent, false);
            else
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_messages, parent, false);
            return new content(convertView);
        }

        @Override
        public int getItemCount() {
            return HASH_MESSAGES.size();
        }

        /**
         * Looks up the card, text and date views once, when the row is created, so binding does no
         * view lookups.
         */
        public class content extends RecyclerView.ViewHolder {
            CardView row_messages_card;
            TextView row_messages_text, row_messages_date;

            public content(View itemView) {
                super(itemView);
                row_messages_card = itemView.findViewById(R.id.row_messages_card);
                row_messages_text = itemView.findViewById(R.id.row_messages_text);
                row_messages_date = itemView.findViewById(R.id.row_messages_date);
            }

        }
    }
}
