package ir.ixnotix.instasmartfull.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag2;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag3;
import ir.ixnotix.instasmartfull.Main.Frag_Main_Sefaresh_Frag4;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user of the extra "Username" (picture, name, post/follower/following counts) and the
 * user's posts in a grid, one page at a time as the user scrolls. "Who" = "Me" is the signed-in
 * account, whose follower and following counts open Followers and Followings. Opened from an order
 * page (int extra "Page": 2 like, 3 comment, 4 view = Frag_Main_Sefaresh_Frag2/3/4), a tapped post
 * becomes that page's selection and the screen closes; the page's onResume then shows it.
 */
public class Profile extends AppCompatActivity
{
    RoundedImageView profile_avatar;
    TextView profile_username, profile_name, profile_posts, profile_followers, profile_followings;
    RecyclerView list_posts;
    Adapter adapter;
    MaterialDialog wait;
    JSONObject user;
    List<JSONObject> posts = new ArrayList<>();
    /**
     * "" means no page cursor: the first GetPosts sends "", and after each reply "" means there is
     * no next page.
     */
    String max_id = "";
    /**
     * True while no page request is in flight. The scroll listener clears it before asking for a
     * page, and every reply path sets it back.
     */
    boolean loading = true;
    /**
     * 0 when there is no "Page" extra; the adapter then leaves posts untappable.
     */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        if (Application.isEnglish())
        {
            wait = new MaterialDialog.Builder(this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        }
        else
        {
            wait = new MaterialDialog.Builder(this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();
        }
        // 2 like, 3 comment, anything else nonzero view. SelectPost picks the order page's statics
        // by this value.
        page = getIntent().getIntExtra("Page", 0);

        profile_avatar = findViewById(R.id.profile_avatar);
        profile_username = findViewById(R.id.profile_username);
        profile_name = findViewById(R.id.profile_name);
        profile_posts = findViewById(R.id.profile_posts);
        profile_followers = findViewById(R.id.profile_followers);
        profile_followings = findViewById(R.id.profile_followings);

        // Only the signed-in account's lists can be opened, so the counts are tappable just for
        // "Me".
        if ("Me".equals(getIntent().getStringExtra("Who")))
        {
            profile_followers.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(Profile.this, Followers.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
            profile_followings.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(Profile.this, Followings.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        }

        adapter = new Adapter();
        list_posts = findViewById(R.id.list_posts);
        // Three posts per grid row.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        list_posts.setLayoutManager(layoutManager);
        list_posts.setAdapter(adapter);
        // Next page once the last row is on screen, as in Followers.
        list_posts.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                // dy > 0 skips layout passes and upward scrolls. The sum reaching the item count
                // means the last item is on screen, e.g. 9 visible from index 12 of 21 items. With
                // no items the sum is -1, so an empty grid never triggers a load.
                if (dy > 0 && loading && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount())
                {
                    // This is cleared even when max_id is "". A list that has reached its end then
                    // stays cleared and never asks again.
                    loading = false;
                    if (!max_id.equals(""))
                    {
                        wait.show();
                        GetPosts();
                    }
                }
            }
        });

        // Stays up through both GetUser and the first GetPosts. NoUser, a GetPosts reply or
        // PostsFailed dismisses it.
        wait.show();
        GetUser(getIntent().getStringExtra("Username"));
    }

    private void GetUser(final String username)
    {
        // The request starts off the UI thread, and every view change in the callbacks is posted
        // back with runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                InstagramAPI.getInstagramAPi().usernameinfo(Application.context, username, new ResAPI()
                {
                    @Override
                    public void Successful(final String response)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // A missing key, including no "user" object, lands in the
                                    // catch and closes the screen as an unknown username.
                                    user = new JSONObject(response).getJSONObject("user");
                                    profile_username.setText(user.getString("username"));
                                    profile_name.setText(user.getString("full_name"));
                                    if (Application.isEnglish())
                                    {
                                        profile_posts.setText(user.getString("media_count") + " Posts");
                                        profile_followers.setText(user.getString("follower_count") + " Followers");
                                        profile_followings.setText(user.getString("following_count") + " Followings");
                                    }
                                    else
                                    {
                                        profile_posts.setText(user.getString("media_count") + " پست");
                                        profile_followers.setText(user.getString("follower_count") + " فالوور");
                                        profile_followings.setText(user.getString("following_count") + " فالوئینگ");
                                    }
                                    // A bad picture URL keeps the placeholder without losing the
                                    // counts already shown.
                                    try
                                    {
                                        Picasso.get().load(user.getString("profile_pic_url")).placeholder(R.mipmap.ic_launcher).into(profile_avatar);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // Posts load only after user is set, because GetPosts reads
                                    // its pk.
                                    GetPosts();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    NoUser();
                                }
                            }
                        });
                    }

                    @Override
                    public void Fail(String response)
                    {
                        // When checkLoginExpired returns true, the screen closes with the
                        // no-such-user toast. Otherwise only the wait dialog goes, and the screen
                        // stays open without data.
                        if (Application.checkLoginExpired(Profile.this, response))
                        {
                            NoUser();
                        }
                        else
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    wait.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void Error()
                    {
                        NoUser();
                    }

                    @Override
                    public void Exception()
                    {
                        NoUser();
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the screen. It is called from worker callbacks, so it posts itself to the UI thread.
     */
    private void NoUser()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                wait.dismiss();
                if (Application.isEnglish())
                {
                    MainActivity.Toast(Profile.this, "There is no such username!");
                }
                else
                {
                    MainActivity.Toast(Profile.this, "چنین نام کاربری وجود ندارد!");
                }
                finish();
            }
        });
    }

    /**
     * Fetches the posts page for the current max_id and appends it to posts.
     */
    private void GetPosts()
    {
        // pk is read on the calling thread before the worker starts. It is "" if the user JSON has
        // none.
        final String userId = user.optString("pk");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                InstagramAPI.getInstagramAPi().posts(Application.context, userId, max_id, new ResAPI()
                {
                    @Override
                    public void Successful(final String response)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    JSONObject json = new JSONObject(response);
                                    JSONArray items = json.getJSONArray("items");
                                    for (int i = 0; i < items.length(); i++)
                                    {
                                        posts.add(items.getJSONObject(i));
                                    }
                                    // org.json's optString returns a JSON null as the text "null".
                                    // That value and a missing key both end paging.
                                    max_id = json.optString("next_max_id", "").equals("null") ? "" : json.optString("next_max_id", "");
                                    adapter.notifyDataSetChanged();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // Re-armed after a parse failure too, so a later scroll can try
                                // again.
                                loading = true;
                                wait.dismiss();
                            }
                        });
                    }

                    @Override
                    public void Fail(final String response)
                    {
                        if (Application.checkLoginExpired(Profile.this, response))
                        {
                            // A reply containing "Not authorized to view user" shows the
                            // private-page toast. Any other failure shows the list-error toast.
                            PostsFailed(response.contains("Not authorized to view user"));
                        }
                    }

                    @Override
                    public void Error()
                    {
                        PostsFailed(false);
                    }

                    @Override
                    public void Exception()
                    {
                        PostsFailed(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Re-arms paging and hides the wait dialog. isPrivate only picks which toast is shown.
     */
    private void PostsFailed(final boolean isPrivate)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loading = true;
                wait.dismiss();
                if (isPrivate)
                {
                    if (Application.isEnglish())
                    {
                        MainActivity.Toast(Profile.this, "Page Is Private !");
                    }
                    else
                    {
                        MainActivity.Toast(Profile.this, "پیج مورد نظر قفل میباشد جهت نمایش پست های این کاربر ، آن را فالو کنید");
                    }
                }
                else
                {
                    if (Application.isEnglish())
                    {
                        MainActivity.Toast(Profile.this, "Error To Get List !");
                    }
                    else
                    {
                        MainActivity.Toast(Profile.this, "خطایی در دریافت لیست پست ها پیش آمده است !");
                    }
                }
            }
        });
    }

    /**
     * Image of a post: the first slide's for a carousel, first candidate.
     */
    private static String ImageUrl(JSONObject item) throws Exception
    {
        // Carousel posts keep their pictures under carousel_media, so the first slide stands for
        // the post. This throws when a post has no candidates, and every caller catches it.
        JSONObject media = item.has("carousel_media") ? item.getJSONArray("carousel_media").getJSONObject(0) : item;
        return media.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
    }

    /**
     * Makes the post the selection of the order page that opened this screen, the way that page's
     * getMediaByCodeOrder does, with this user as the owner, and closes.
     */
    private void SelectPost(JSONObject item)
    {
        try
        {
            // If the picture URL can't be read, the whole selection is dropped and the screen
            // stays open.
            String url = ImageUrl(item);
            String text = "";
            try
            {
                // A post without a caption object throws here and leaves text as "".
                text = item.getJSONObject("caption").getString("text");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // An empty caption is replaced with this fixed Persian text whatever the app language.
            if (text.isEmpty())
            {
                text = "این پست بدون متن می باشد.";
            }
            String id = item.getString("id"), code = item.getString("code");
            String pk = user.getString("pk"), username = user.getString("username"), name = user.getString("full_name"), pic = user.getString("profile_pic_url");
            // The starting counter follows the order type: like_count for 2, comment_count for 3,
            // view_count otherwise. It is "0" when the post lacks that count.
            if (page == 2)
            {
                Frag_Main_Sefaresh_Frag2.get_id = pk; Frag_Main_Sefaresh_Frag2.get_username = username; Frag_Main_Sefaresh_Frag2.get_name = name; Frag_Main_Sefaresh_Frag2.get_pic = pic;
                Frag_Main_Sefaresh_Frag2.id_post = id; Frag_Main_Sefaresh_Frag2.code_post = code; Frag_Main_Sefaresh_Frag2.link_post = url; Frag_Main_Sefaresh_Frag2.text_post = text;
                Frag_Main_Sefaresh_Frag2.start_counter_cheched = item.optString("like_count", "0");
            }
            else if (page == 3)
            {
                Frag_Main_Sefaresh_Frag3.get_id = pk; Frag_Main_Sefaresh_Frag3.get_username = username; Frag_Main_Sefaresh_Frag3.get_name = name; Frag_Main_Sefaresh_Frag3.get_pic = pic;
                Frag_Main_Sefaresh_Frag3.id_post = id; Frag_Main_Sefaresh_Frag3.code_post = code; Frag_Main_Sefaresh_Frag3.link_post = url; Frag_Main_Sefaresh_Frag3.text_post = text;
                Frag_Main_Sefaresh_Frag3.start_counter_cheched = item.optString("comment_count", "0");
            }
            else
            {
                Frag_Main_Sefaresh_Frag4.get_id = pk; Frag_Main_Sefaresh_Frag4.get_username = username; Frag_Main_Sefaresh_Frag4.get_name = name; Frag_Main_Sefaresh_Frag4.get_pic = pic;
                Frag_Main_Sefaresh_Frag4.id_post = id; Frag_Main_Sefaresh_Frag4.code_post = code; Frag_Main_Sefaresh_Frag4.link_post = url; Frag_Main_Sefaresh_Frag4.text_post = text;
                Frag_Main_Sefaresh_Frag4.start_counter_cheched = item.optString("view_count", "0");
            }
            // Only reached when every required field was read, so the order page never gets a
            // half-filled selection.
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Grid of posts, bound straight from the posts list.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.contentViewHolder>
    {
        @Override
        public contentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new contentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_profile_post, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull contentViewHolder holder, int position)
        {
            final JSONObject item = posts.get(position);
            try
            {
                // If ImageUrl throws, only this row's picture is skipped.
                Picasso.get().load(ImageUrl(item)).placeholder(R.mipmap.ic_launcher).into(holder.row_post_img);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // page is fixed for the life of the screen, so either every holder gets this listener
            // or none does. Recycled rows never carry a listener from a different mode.
            if (page != 0)
            {
                holder.row_post_img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        SelectPost(item);
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            return posts.size();
        }

        public class contentViewHolder extends RecyclerView.ViewHolder
        {
            ImageView row_post_img;

            public contentViewHolder(@NonNull View itemView)
            {
                super(itemView);
                row_post_img = itemView.findViewById(R.id.row_post_img);
            }
        }
    }
}
