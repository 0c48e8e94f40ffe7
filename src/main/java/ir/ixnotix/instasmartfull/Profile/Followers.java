/*
 * Shows the followers of the user returned by FuncDatabases.GetLastUser() as a list that loads one
 * page at a time. onCreate builds the dialog, list and adapter, then calls Get for the first page.
 * The scroll listener calls Get again when the last row comes into view and a cursor is still held
 * in max_id. Get sends the request from a new thread, parses the users array into row maps and
 * stores the next cursor. It then posts the page to the UI thread, which appends it to hash,
 * resizes items and refreshes the adapter. Each response resets the loading flag and dismisses the
 * wait dialog, which lets the next page be requested.
 */
package ir.ixnotix.instasmartfull.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Followers extends AppCompatActivity {

    Adapter adapter;
    /**
     * Holds the row view most recently inflated by the adapter; each onCreateViewHolder overwrites
     * it.
     */
    View view;
    /**
     * Progress dialog built in onCreate; the scroll listener shows it before a later page, and
     * every response dismisses it.
     */
    MaterialDialog wait;
    RecyclerView list_followers;
    /**
     * Paging cursor sent with each request. It is empty before the first response and again after
     * the last page, so an empty value both asks for the first page and stops the scroll listener
     * from requesting more.
     */
    String max_id = "";
    /**
     * Scratch values that the scroll listener fills from the layout manager on each downward
     * scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The scroll listener clears this before calling Get, and each response to that request sets
     * it back. This keeps one scroll burst from starting overlapping requests.
     */
    private boolean loading = true;

    /**
     * Rows of this screen. onCreate replaces both.
     */
    public List<HashMap<String, Object>> hash;
    public String[] items;

    /**
     * Requests the page for the current max_id on a new thread. Successful parses the page on the
     * thread that calls it and posts only the list update to the UI thread; the other three
     * callbacks post all of their work there.
     */
    private void Get() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request carries the stored user's id and the current cursor; an empty cursor
                // asks for the first page.
                InstagramAPI.getInstagramAPi().followers(Application.context, FuncDatabases.GetLastUser().getUSERID(), max_id, new ResAPI() {
                    @Override
                    public void Successful(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A response without a users array throws here, and the outer catch
                            // turns that into Exception().
                            JSONArray array = json.getJSONArray("users");
                            // The page joins hash on the UI thread, where the adapter reads it.
                            final List<HashMap<String, Object>> page = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<>();

                                // All four fields are read with getString, so a user lacking any
                                // of them aborts the whole page through the outer catch.
                                // onBindViewHolder reads these keys with toString and relies on
                                // every one being present.
                                map.put("pk", object.getString("pk"));
                                map.put("username", object.getString("username"));
                                map.put("full_name", object.getString("full_name"));
                                map.put("profile_pic_url", object.getString("profile_pic_url"));

                                page.add(map);
                            }

                            String next_max_id = "";
                            try {
                                // Android's org.json returns a JSON null from getString as the
                                // text "null", so that text counts as no cursor. A missing key
                                // throws and is caught below, which also leaves no cursor.
                                // Example: "abc" becomes the new max_id, while null or an absent
                                // key empties it and ends paging.
                                if (!json.getString("next_max_id").equals("null") && json.getString("next_max_id") != null && !json.getString("next_max_id").equals("")) {
                                    next_max_id = json.getString("next_max_id");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // max_id is written on this background thread before the UI update is
                            // posted. The scroll listener cannot act on it early because loading
                            // stays false until the posted runnable runs.
                            if (!next_max_id.equals("")) {
                                max_id = next_max_id;
                            } else {
                                max_id = "";
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pages are only appended; onCreate is the only place the list
                                    // starts over.
                                    hash.addAll(page);
                                    // Reallocating keeps items.length equal to hash.size(), which
                                    // is the count the adapter reports.
                                    items = new String[hash.size()];
                                    // Setting loading again re-arms the scroll listener for the
                                    // next page.
                                    loading = true;
                                    // dismiss is also called for the English first page, where the
                                    // dialog was built but never shown.
                                    wait.dismiss();
                                    // Redraws every row rather than signalling only the inserted
                                    // range.
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } catch (Exception e) {
                            // A page that cannot be read is reported like a failed request.
                            Exception();
                        }
                    }

                    @Override
                    public void Error() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty cursor means a later page failed. That request came
                                // from the scroll listener, which showed the dialog and cleared
                                // loading, so both are undone here. An empty cursor means the
                                // first request from onCreate, which showed the dialog only in
                                // Persian; it is dismissed and a message appears.
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوور ها پیش آمده است !");
                                    }
                                } else {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطا اهراز هویت ! لطفا یک بار از برنامه خارج و مجددا وارد شوید");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void Exception() {
                        // Unlike Error, both branches here show the same list message; they differ
                        // only in whether loading is restored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوور ها پیش آمده است !");
                                    }
                                } else {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوور ها پیش آمده است !");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void Fail(String response) {
                        // Handled the same way as Exception; the response text is not used.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوور ها پیش آمده است !");
                                    }
                                } else {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followers.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followers.this, "خطایی در دریافت لیست فالوور ها پیش آمده است !");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followers);
        if (Application.isEnglish()) {
            // Indeterminate progress dialog. It is shown only for scroll-triggered pages; the
            // English first page loads without it.
            wait = new MaterialDialog.Builder(this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        } else {
            // In Persian, show() builds and displays the dialog in one step, so the first page
            // loads behind it.
            wait = new MaterialDialog.Builder(this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).show();
        }
        // Starts empty with items of length zero, so the adapter reports no rows until the first
        // page arrives.
        hash = new ArrayList<>();
        items = new String[hash.size()];

        adapter = new Adapter(this);

        list_followers = findViewById(R.id.list_followers);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        list_followers.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list_followers.setLayoutManager(layoutManager);
        list_followers.setAdapter(adapter);

        // Load the next page when scrolling down reaches the end of the list
        list_followers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward movement never starts a
                // request.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: with 30 rows, the first visible at position 24 and 6 children
                        // on screen, 6 + 24 = 30 reaches the total and triggers the request.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // loading is cleared even when no cursor is left. In that case no
                            // request is sent and nothing sets loading back, so later scrolls skip
                            // this check.
                            loading = false;
                            if (!max_id.equals("")) {
                                // The dialog is shown on the UI thread before the background
                                // request starts, so it covers the whole wait.
                                wait.show();
                                Get();
                            }
                        }
                    }
                }
            }
        });
        // The first page is sent with the empty cursor while loading is still true; its response
        // sets loading to true again.
        Get();
    }

    /**
     * Binds each map in hash to a row_friends view and opens that user's profile when the row is
     * tapped.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.contentViewHolder> {
        Context context;

        public Adapter(Context context) {
            this.context = context;
        }

        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflated row is also stored in the activity's view field.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_friends, parent, false);
            return new contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull contentViewHolder holder, final int position) {
            // position is bounded by getItemCount, which uses items.length, so it stays inside
            // hash only while the two sizes agree.
            final HashMap<String, Object> map = hash.get(position);

            try {
                // A load that throws, as Picasso does for an empty path, is logged and the rest of
                // the row still binds. The launcher icon shows until the image arrives.
                Picasso.get().load(map.get("profile_pic_url").toString()).placeholder(R.mipmap.ic_launcher).into(holder.friends_avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The shared row layout has an unfollow control, which is hidden on this screen.
            holder.friends_unfollow.setVisibility(View.GONE);
            holder.friends_name.setText(map.get("full_name").toString());
            holder.friends_username.setText(map.get("username").toString());
            holder.friends_username_two.setText(map.get("username").toString());

            // Rows without a full name show the username in the second field. Example: a full_name
            // of "" hides friends_username and shows friends_username_two; any other text does the
            // opposite. Both branches set both views because a recycled holder keeps the previous
            // row's visibility.
            if (map.get("full_name").toString().equals("")) {
                holder.friends_username.setVisibility(View.GONE);
                holder.friends_username_two.setVisibility(View.VISIBLE);
            } else {
                holder.friends_username.setVisibility(View.VISIBLE);
                holder.friends_username_two.setVisibility(View.GONE);
            }
            // The listener captures this row's map, so a recycled holder gets a new listener on
            // every bind.
            holder.friends_laye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Followers.this, Profile.class);
                    // Profile receives the tapped username and the fixed value "He" under Who.
                    intent.putExtra("Username", map.get("username").toString());
                    intent.putExtra("Who", "He");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // This matches hash.size() only because Get resizes items after every added page.
            return items.length;
        }

        public class contentViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView friends_avatar;
            TextView friends_username, friends_name, friends_unfollow, friends_username_two;
            RelativeLayout friends_laye;

            /**
             * Looks up each view once per holder, so later binds reuse these references instead of
             * searching the row again.
             */
            public contentViewHolder(@NonNull View itemView) {
                super(itemView);
                friends_avatar = itemView.findViewById(R.id.friends_avatar);
                friends_username = itemView.findViewById(R.id.friends_username);
                friends_username_two = itemView.findViewById(R.id.friends_username_two);
                friends_name = itemView.findViewById(R.id.friends_name);
                friends_unfollow = itemView.findViewById(R.id.friends_unfollow);
                friends_laye = itemView.findViewById(R.id.friends_laye);
            }
        }
    }
}
