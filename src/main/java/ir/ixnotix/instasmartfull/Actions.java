/*
 * Lists the user's coin history, either coins earned or coins deducted depending on the "Model"
 * extra. onCreate picks the language layout, sets the title, clears notification 1, builds an
 * empty list and adapter, shows the spinner and calls Get. Get posts the last stored user's id and
 * the model to actions_get.php; its callback runs off the UI thread and posts every view change
 * and list mutation back with runOnUiThread. The parsed rows go into HASH_MESSAGES, which the
 * inner adapter reads directly, turning each row's minute count into a relative-time label.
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

public class Actions extends AppCompatActivity {

    RecyclerView list_messages;
    ProgressBar messages_prog;
    RelativeLayout lazyload_laye;
    Adapter_Custom adapter_custom;
    NotificationManager mNotificationManager;
    /**
     * Model 1 means earned coins and any other value means deducted; it is sent to the server and
     * picks the screen title.
     */
    int page = 0, Model = 1;
    /**
     * One map per row, holding the string fields ID, Model, Count, Title and Date; it is written
     * by Get's callback and read by the adapter, and is touched only on the UI thread.
     */
    List<HashMap<String, Object>> HASH_MESSAGES;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayoutManager linearLayoutManager;

    /**
     * Fetches the history for the current Model and appends it to HASH_MESSAGES, then updates the
     * spinner, list and lazy-load views to match the reply.
     */
    public void Get() {

        AsyncHttpRequest request_get = new AsyncHttpPost(Application.baseUrl + "actions_get.php");
        // A 4000 ms timeout; a slower reply arrives as an exception in the callback.
        request_get.setTimeout(4000);

        MultipartFormDataBody parameters_get = new MultipartFormDataBody();

        // Needs a stored account: the request is identified by the last user's USERID.
        ACCOUNTS accounts = FuncDatabases.GetLastUser();
        parameters_get.addStringPart("id", accounts.getUSERID());
        parameters_get.addStringPart("model", String.valueOf(Model));
        // A fixed client version code of 66 is sent with every request.
        parameters_get.addStringPart("Version", String.valueOf(66));
        request_get.setBody(parameters_get);

        // AndroidAsync calls back on its own thread, which is why each branch below posts to the
        // UI thread before touching views.
        AsyncHttpClient.getDefaultInstance().executeString(request_get, new AsyncHttpClient.StringCallback() {

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {

                // A network failure or timeout shows a toast and hides the spinner, list and
                // lazy-load layout alike.
                if (e != null) {

                    Actions.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Application.isEnglish()) {
                                MainActivity.Toast(Actions.this, "Error to Connect!");
                            } else {
                                MainActivity.Toast(MainActivity.activity, "خطا در اتصال !");
                            }

                            messages_prog.setVisibility(View.GONE);
                            list_messages.setVisibility(View.GONE);
                            lazyload_laye.setVisibility(View.GONE);

                        }
                    });

                    e.printStackTrace();
                    return;

                }

                // Any other non-empty reply is treated as a JSON array of rows. An empty reply or
                // "wrong Hash" matches neither branch, so the views stay as they were, with the
                // spinner still showing.
                if (!result.equals("") && !result.equals("wrong Hash") && !result.equals("[]")) {

                    Actions.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // If parsing throws partway, rows added so far stay in
                                // HASH_MESSAGES, but the catch skips the view updates and
                                // notifyDataSetChanged.
                                JSONArray jsonArray = new JSONArray(result);

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    HashMap<String, Object> hash = new HashMap<String, Object>();
                                    // Every field is read with getString, so a row missing any key
                                    // throws JSONException and ends the loop.
                                    hash.put("ID", object.getString("ID"));
                                    hash.put("Model", object.getString("Model"));
                                    hash.put("Count", object.getString("Count"));
                                    hash.put("Title", object.getString("Title"));
                                    hash.put("Date", object.getString("Date"));

                                    // Rows are appended, never replaced, so a second Get call adds
                                    // to the rows already shown.
                                    HASH_MESSAGES.add(hash);

                                }
                                messages_prog.setVisibility(View.GONE);
                                list_messages.setVisibility(View.VISIBLE);
                                lazyload_laye.setVisibility(View.GONE);
                                // Notified once after the whole batch, so the adapter sees the new
                                // count in one pass.
                                adapter_custom.notifyDataSetChanged();

                            } catch (Exception e_local) {
                                e_local.printStackTrace();
                            }

                        }
                    });

                }
                else if (result.equals("[]")) {

                    Actions.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // "[]" counts as empty only if nothing has been loaded yet; after
                            // earlier rows it just hides the spinner and keeps the list.
                            if (HASH_MESSAGES.size() <= 0) {



                                if (Application.isEnglish()) {
                                    MainActivity.Toast(Actions.this,"Empty List !");
                                } else {
                                    MainActivity.Toast(MainActivity.activity, "لیست خالیست !");
                                }

                                messages_prog.setVisibility(View.GONE);
                                list_messages.setVisibility(View.GONE);
                                lazyload_laye.setVisibility(View.GONE);



                            } else {

                                messages_prog.setVisibility(View.GONE);
                                list_messages.setVisibility(View.VISIBLE);
                                lazyload_laye.setVisibility(View.GONE);

                            }

                        }
                    });

                }


            }

        });

    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Application.isEnglish()) {
            setContentView(R.layout.actions_activity_en);
        } else {
            setContentView(R.layout.actions_activity);
        }

        // getExtras() must not be null. getInt returns 0 for a missing key, and 0 selects the
        // deducted-coins title.
        Model = getIntent().getExtras().getInt("Model");

        ImageView typography = findViewById(R.id.typography);
        if (Application.isEnglish()) {
            typography.setImageResource(R.drawable.typography_en);
        } else {
            typography.setImageResource(R.drawable.typography_fa);
        }

        findViewById(R.id.backk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_in, R.anim.back_out);
            }
        });

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Clears the notification with id 1 when the history opens.
            mNotificationManager.cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView title = findViewById(R.id.title);

        if (Application.isEnglish()) {

            // Only Model 1 gets the earned title; every other value, for example 2 or 0, gets the
            // deducted title.
            if (Model == 1) {
                title.setText("History of coins earned");

            } else {
                title.setText("History of deducted coins");
            }

        } else {

            if (Model == 1) {
                title.setText("تاریخچه سکه های کسب شده");

            } else {
                title.setText("تاریخچه سکه های کسر شده");
            }

        }

        // Must exist before the adapter is attached and before Get, because getItemCount and the
        // callback both read it.
        HASH_MESSAGES = new ArrayList<>();

        lazyload_laye = findViewById(R.id.lazyload_laye);
        messages_prog = findViewById(R.id.messages_prog);
        list_messages = findViewById(R.id.list_messages);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list_messages.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that content changes do not resize it, so it
        // skips re-measuring itself.
        list_messages.setHasFixedSize(true);

        adapter_custom = new Adapter_Custom(Actions.this);
        list_messages.setAdapter(adapter_custom);

        // The spinner stays up until Get's callback changes the visibility.
        messages_prog.setVisibility(View.VISIBLE);
        list_messages.setVisibility(View.GONE);

        Get();

    }

    /**
     * Binds the outer activity's HASH_MESSAGES rows, reading the shared list directly rather than
     * a copy.
     */
    class Adapter_Custom extends RecyclerView.Adapter<Adapter_Custom.content> {

        Context context;

        public Adapter_Custom(Context context) {
            super();
            this.context = context;
        }

        public class content extends RecyclerView.ViewHolder {

            TextView row_actions_text, row_actions_date, row_actions_count;
            CardView row_actions_card;

            public content(View itemView) {
                super(itemView);

                row_actions_card = itemView.findViewById(R.id.row_actions_card);
                row_actions_text = itemView.findViewById(R.id.row_actions_text);
                row_actions_date = itemView.findViewById(R.id.row_actions_date);
                row_actions_count = itemView.findViewById(R.id.row_actions_count);

            }
        }


        @Override
        public content onCreateViewHolder(ViewGroup parent, int viewType) {


            View view;
            // The row layout follows the language, so the same holder ids must exist in both
            // row_actions and row_actions_en.
            if (Application.isEnglish()) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_actions_en, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_actions, parent, false);
            }

            return new content(view);


        }

        @Override
        public void onBindViewHolder(final content holder, final int position) {

            final HashMap<String, Object> item = HASH_MESSAGES.get(position);

            if (Application.isEnglish()) {

                // Known server titles are translated; any other title is shown empty
                String TITLE = "";

                // The contains checks run in order and the first match wins, so a title holding
                // two known phrases gets the earlier translation.
                if (item.get("Title").toString().contains("هدیه روزانه ( فالوئر )")) {
                    TITLE = "Daily gift (follower)";
                } else if (item.get("Title").toString().contains("هدیه روزانه ( مشترک )")) {
                    TITLE = "Daily gift (other)";
                } else if (item.get("Title").toString().contains("کسر سکه بابت آنفالو سایر کاربران")) {
                    TITLE = "Deduction of coins for Anfaloo of other users";
                } else if (item.get("Title").toString().contains("بازگشت سکه بابت آنفالو سایر کاربران")) {
                    TITLE = "Return coins for other users' unfollow";
                } else if (item.get("Title").toString().contains("ثبت سفارش لایک")) {
                    TITLE = "Register Like Order";
                } else if (item.get("Title").toString().contains("ثبت سفارش کامنت")) {
                    TITLE = "Register Comment Order";
                } else if (item.get("Title").toString().contains("ثبت سفارش فالوئر")) {
                    TITLE = "Register Follower Order";
                } else if (item.get("Title").toString().contains("استفاده از کد هدیه فالوئر")) {
                    TITLE = "Use the follower gift code";
                }else if (item.get("Title").toString().contains("استفاده از کد هدیه مشترک")) {
                    TITLE = "Use the other gift code";
                }

                holder.row_actions_text.setText(TITLE);

            } else {

                // In Persian the server title is shown unchanged.
                holder.row_actions_text.setText(item.get("Title").toString());

            }

            // Count is shown exactly as the server sent it.
            holder.row_actions_count.setText(item.get("Count").toString());


            // "Date" holds the age of the action in minutes
            if (Application.isEnglish()) {

                // Date is parsed as an int, so a non-numeric value throws NumberFormatException
                // while binding. Values up to 59 are shown in minutes; "0" and "1" both show as
                // "Now".
                if (Integer.parseInt(item.get("Date").toString()) <= 59) {
                    if (item.get("Date").toString().equals("1") || item.get("Date").toString().equals("0")) {
                        holder.row_actions_date.setText("Now");
                    }
                    else {
                        if (item.get("Date").toString().equals("1") || item.get("Date").toString().equals("0")) {
                            holder.row_actions_date.setText("Now");
                        } else {
                            // One minute is subtracted, so "5" shows "4 minutes ago".
                            holder.row_actions_date.setText(String.valueOf(Integer.parseInt(item.get("Date").toString()) - 1) + " minutes ago");
                        }
                    }
                } else {
                    if (Integer.parseInt(item.get("Date").toString()) >= 60 && Integer.parseInt(item.get("Date").toString()) <= 1439) {
                        // Integer division: 125 becomes 125/60 = 2, giving "2 hours ago".
                        holder.row_actions_date.setText(String.valueOf((Integer.parseInt(item.get("Date").toString()) / 60)) + " hours ago");
                    } else {
                        if (Integer.parseInt(item.get("Date").toString()) >= 1440 && Integer.parseInt(item.get("Date").toString()) <= 43199) {
                            // 3000 becomes 3000/60 = 50, then 50/24 = 2, giving "2 days ago".
                            holder.row_actions_date.setText(String.valueOf((((Integer.parseInt(item.get("Date").toString()) / 60) / 24)) + " days ago"));
                        } else {
                            if (Integer.parseInt(item.get("Date").toString()) >= 43200 && Integer.parseInt(item.get("Date").toString()) <= 518399) {
                                // Months are taken as 30 days: 100000 becomes 1666, then 69, then
                                // 2, giving "2 months ago".
                                holder.row_actions_date.setText(String.valueOf((((Integer.parseInt(item.get("Date").toString()) / 60) / 24) / 30)) + " months ago");
                            } else {
                                if (Integer.parseInt(item.get("Date").toString()) >= 518400) {
                                    // Years are taken as 12 such months: 600000 becomes 10000,
                                    // then 416, then 13, then 1, giving "1 years ago".
                                    holder.row_actions_date.setText(String.valueOf((((Integer.parseInt(item.get("Date").toString()) / 60) / 24) / 30 / 12)) + " years ago");
                                }
                            }
                        }
                    }
                }

            } else {

                // The Persian branch uses the same thresholds and arithmetic; only the suffix text
                // differs.
                if (Integer.parseInt(item.get("Date").toString()) <= 59) {
                    if (item.get("Date").toString().equals("1") || item.get("Date").toString().equals("0")) {
                        holder.row_actions_date.setText("همین الان");
                    }
                    else {
                        if (item.get("Date").toString().equals("1") || item.get("Date").toString().equals("0")) {
                            holder.row_actions_date.setText("همین الان");
                        } else {
                            holder.row_actions_date.setText(String.valueOf(Integer.parseInt(item.get("Date").toString()) - 1) + " دقیقه پیش");
                        }
                    }
                } else {
                    if (Integer.parseInt(item.get("Date").toString()) >= 60 && Integer.parseInt(item.get("Date").toString()) <= 1439) {
                        holder.row_actions_date.setText(String.valueOf((Integer.parseInt(item.get("Date").toString()) / 60)) + " ساعت پیش");
                    } else {
                        if (Integer.parseInt(item.get("Date").toString()) >= 1440 && Integer.parseInt(item.get("Date").toString()) <= 43199) {
                            holder.row_actions_date.setText(String.valueOf((((Integer.parseInt(item.get("Date").toString()) / 60) / 24) + " روز پیش")));
                        } else {
                            if (Integer.parseInt(item.get("Date").toString()) >= 43200 && Integer.parseInt(item.get("Date").toString()) <= 518399) {
                                holder.row_actions_date.setText(String.valueOf((((Integer.parseInt(item.get("Date").toString()) / 60) / 24) / 30)) + " ماه پیش");
                            } else {
                                if (Integer.parseInt(item.get("Date").toString()) >= 518400) {
                                    holder.row_actions_date.setText(String.valueOf((((Integer.parseInt(item.get("Date").toString()) / 60) / 24) / 30 / 12)) + " سال پیش");
                                }
                            }
                        }
                    }
                }

            }


        }

        @Override
        public int getItemCount() {
            // The row count comes from the shared list, so any change to it must be followed by a
            // notify call on the UI thread.
            return HASH_MESSAGES.size();
        }

    }


}
