/*
 * Lists the accounts that the user from FuncDatabases.GetLastUser() follows, loading them page by
 * page into a RecyclerView. onCreate sets up the dialog, list and adapter, then calls Get once for
 * the first page. After that, the scroll listener calls Get whenever the final row becomes visible
 * and max_id still holds a cursor. Get sends the following request from a new thread, turns the
 * users array into maps and keeps the next cursor. It then moves the page onto the UI thread,
 * where hash grows, items is resized and the adapter redraws. Each outcome of the request resets
 * loading and dismisses the dialog, so scrolling can ask for the next page.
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

public class Followings extends AppCompatActivity {

    Adapter adapter;
    /**
     * Overwritten by each onCreateViewHolder with the row view it has just inflated.
     */
    View view;
    /**
     * Built in onCreate and shown by the scroll listener before each later page; every callback of
     * a request dismisses it.
     */
    MaterialDialog wait;
    RecyclerView list_following;
    /**
     * Cursor for the next page. It is empty at the start and after the final page, so the empty
     * value means both "ask for the first page" and "nothing left to load".
     */
    String max_id = "";
    /**
     * Refilled from the layout manager on each downward scroll and used only to test whether the
     * end of the list is reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Cleared by the scroll listener before Get, and restored by every response to that request.
     * This prevents concurrent page requests.
     */
    private boolean loading = true;

    /**
     * Rows of this screen. onCreate resets both to empty.
     */
    public List<HashMap<String, Object>> hash;
    public String[] items;

    /**
     * Fetches the page for the cursor in max_id on a fresh thread. Successful builds the page on
     * the calling thread and posts only the list change; Error, Exception and Fail post their
     * whole response to the UI thread.
     */
    private void Get() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends the stored user's id with the current cursor; an empty cursor starts from
                // the beginning.
                InstagramAPI.getInstagramAPi().following(Application.context, FuncDatabases.GetLastUser().getUSERID(), max_id, new ResAPI() {
                    @Override
                    public void Successful(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // If the response has no users array, this throws and the catch below
                            // routes it to Exception().
                            JSONArray array = json.getJSONArray("users");
                            // The page joins hash on the UI thread, where the adapter reads it.
                            final List<HashMap<String, Object>> page = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HashMap<String, Object> map = new HashMap<>();

                                // getString throws when any of these four keys is absent, which
                                // drops the whole page through the outer catch. The adapter later
                                // calls toString on each key and needs every one to be present.
                                map.put("pk", object.getString("pk"));
                                map.put("username", object.getString("username"));
                                map.put("full_name", object.getString("full_name"));
                                map.put("profile_pic_url", object.getString("profile_pic_url"));

                                page.add(map);
                            }

                            String next_max_id = "";
                            try {
                                // getString in Android's org.json turns a JSON null into the text
                                // "null", which is rejected here as a cursor. A missing key throws
                                // and is caught, so the cursor also stays empty. Example: "abc" is
                                // kept as the next cursor; null or no key clears it and stops
                                // further pages.
                                if (!json.getString("next_max_id").equals("null") && json.getString("next_max_id") != null && !json.getString("next_max_id").equals("")) {
                                    next_max_id = json.getString("next_max_id");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The cursor is updated on the background thread before the rows are
                            // posted. A scroll cannot use it early, because loading is still false
                            // until the UI runnable runs.
                            if (!next_max_id.equals("")) {
                                max_id = next_max_id;
                            } else {
                                max_id = "";
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each page is appended to the rows already shown; nothing
                                    // here removes rows.
                                    hash.addAll(page);
                                    // Resized with each added page so items.length tracks
                                    // hash.size().
                                    items = new String[hash.size()];
                                    // Restoring loading lets the next scroll to the end request
                                    // another page.
                                    loading = true;
                                    // Also called after the English first page, where the dialog
                                    // was built but never displayed.
                                    wait.dismiss();
                                    // Redraws every row rather than signalling just the appended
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
                                // A non-empty cursor marks a failed later page, started from the
                                // scroll listener with the dialog shown and loading cleared; those
                                // are restored here. An empty cursor is the first request from
                                // onCreate, which showed the dialog only in Persian; it is
                                // dismissed. Only Error uses a separate message for that case.
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followings.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followings.this, "خطایی در دریافت لیست فالوور ها پیش آمده است !");
                                    }
                                } else {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followings.this, "Error !");
                                    } else {
                                        MainActivity.Toast(Followings.this, "خطا اهراز هویت ! لطفا یک بار از برنامه خارج و مجددا وارد شوید");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void Exception() {
                        // Both branches here show the same list message; only the later-page
                        // branch restores loading.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followings.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followings.this, "خطایی در دریافت لیست فالوئینگ پیش آمده است !");
                                    }
                                } else {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followings.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followings.this, "خطایی در دریافت لیست فالوئینگ پیش آمده است !");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void Fail(String response) {
                        // Handled the same way as Exception; the response text is ignored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!max_id.equals("")) {
                                    loading = true;
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followings.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followings.this, "خطایی در دریافت لیست فالوئینگ پیش آمده است !");
                                    }
                                } else {
                                    wait.dismiss();
                                    if (Application.isEnglish()) {
                                        MainActivity.Toast(Followings.this, "Error To Get List !");
                                    } else {
                                        MainActivity.Toast(Followings.this, "خطایی در دریافت لیست فالوئینگ پیش آمده است !");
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
        setContentView(R.layout.followings);
        if (Application.isEnglish()) {
            // Indeterminate progress dialog, shown only while a scroll-triggered page loads (in
            // Persian also while the first page loads).
            wait = new MaterialDialog.Builder(this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        } else {
            // In Persian, show() both builds and displays the dialog, so it is already visible
            // during the first request.
            wait = new MaterialDialog.Builder(this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).show();
        }
        // An empty list and a zero-length items mean the adapter shows no rows before the first
        // response.
        hash = new ArrayList<>();
        items = new String[hash.size()];

        adapter = new Adapter(this);

        list_following = findViewById(R.id.list_following);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        list_following.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list_following.setLayoutManager(layoutManager);
        list_following.setAdapter(adapter);

        // Load the next page when scrolling down reaches the end of the list
        list_following.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Ignores upward scrolls, which cannot bring the last row into view.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Example: 20 rows, first visible position 15 and 5 children on screen
                        // give 5 + 15 = 20, which reaches the total and starts a request.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before checking the cursor. With no cursor left, no request
                            // is made and loading stays false, so later scrolls do nothing.
                            loading = false;
                            if (!max_id.equals("")) {
                                // Shown on the UI thread before the request thread starts, so the
                                // dialog covers the whole fetch.
                                wait.show();
                                Get();
                            }
                        }
                    }
                }
            }
        });
        // Requests the first page with the empty cursor; loading is already true, and the response
        // leaves it true.
        Get();
    }

    /**
     * Turns each map in hash into a row_friends row and opens that user's profile when the row is
     * tapped.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.contentViewHolder> {
        Context context;

        public Adapter(Context context) {
            this.context = context;
        }

        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is also saved into the activity's view field.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_friends, parent, false);
            return new contentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull contentViewHolder holder, final int position) {
            // position stays within hash only while items.length, which getItemCount reports,
            // equals hash.size().
            final HashMap<String, Object> map = hash.get(position);

            try {
                // If Picasso throws, for instance on an empty path, the error is logged and
                // binding continues. The launcher icon fills the avatar until the image loads.
                Picasso.get().load(map.get("profile_pic_url").toString()).placeholder(R.mipmap.ic_launcher).into(holder.friends_avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The unfollow control of the shared row layout is always hidden on this screen.
            holder.friends_unfollow.setVisibility(View.GONE);
            holder.friends_name.setText(map.get("full_name").toString());
            holder.friends_username.setText(map.get("username").toString());
            holder.friends_username_two.setText(map.get("username").toString());

            // When full_name is "", the username moves to friends_username_two and
            // friends_username is hidden; any other name reverses this. Both views are set in each
            // branch because recycled holders keep the visibility of the last row they showed.
            if (map.get("full_name").toString().equals("")) {
                holder.friends_username.setVisibility(View.GONE);
                holder.friends_username_two.setVisibility(View.VISIBLE);
            } else {
                holder.friends_username.setVisibility(View.VISIBLE);
                holder.friends_username_two.setVisibility(View.GONE);
            }
            // A new listener is set on each bind so that it refers to this row's map, not to the
            // holder's previous one.
            holder.friends_laye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Followings.this, Profile.class);
                    // Profile gets the tapped username and the fixed value "He" under Who.
                    intent.putExtra("Username", map.get("username").toString());
                    intent.putExtra("Who", "He");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Equals hash.size() only because Get reallocates items after each added page.
            return items.length;
        }

        public class contentViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView friends_avatar;
            TextView friends_username, friends_name, friends_unfollow, friends_username_two;
            RelativeLayout friends_laye;

            /**
             * Each holder looks up its views once, so every later bind reuses these references.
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
