/*
 * Shows stats for the stored last user: follower, following and post counts, like and comment
 * totals, and who does not follow back on each side. onCreate binds the views, shows cached
 * counts, empties the three static lists and starts four background loads: profile info, posts,
 * followings and followers. The paged loads append to the static lists and move the cursor fields.
 * Once both user loads finish, countf reaches 2 and HesabFollowers and HesabFollowings compare the
 * lists by pk, while the last media page triggers HesabMedia. Tapping a row opens a dialog whose
 * adapter reads those lists or the joined strings.
 */
package ir.ixnotix.instasmartfull;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Profile.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Amar extends AppCompatActivity
{
  /**
   * Set by AlertUsers to the RecyclerView inside the latest dialog; each call replaces it.
   */
  RecyclerView                 list_users;
  /**
   * Holds the row last inflated by any of the four adapters. Each onCreateViewHolder overwrites
   * it, and the returned holder keeps its own reference to the row.
   */
  View                         view;
  TextView home_username;
  /**
   * Value rows. The follower, following and posts rows first show cached counts and then the
   * values from GET_INFO_USER. The other rows get their results from HesabFollowers,
   * HesabFollowings and HesabMedia, or from the media error steps.
   */
  TextView                     amar_follower_row, amar_following_row, amar_no_followback_me_row, amar_no_followback_he_row, amar_likes_row, amar_comments_row, amar_posts_row, backk_txt;
  TextView progress_count;
  TextView                     amar_follower_txt, amar_following_txt, amar_no_followback_me_txt, amar_no_followback_he_txt, amar_posts_txt, amar_likes_txt, amar_comments_txt;
  LinearLayout                 amar_follower_laye, amar_following_laye;
  CardView                     amar_no_followback_me_laye, amar_no_followback_he_laye;
  RelativeLayout laye_amar;
  /**
   * Static so the loader callbacks can reach them as Amar.hash_followers and so on. onCreate
   * replaces all three with empty lists before any load starts. User maps hold pk, username,
   * full_name and profile_pic_url as strings; media maps hold the keys set by the media callback.
   */
  public static            List<HashMap<String, Object>> hash_followers, hash_followings, hash_medias;
  /**
   * Non-cancelable progress dialog shown during an unfollow request and dismissed by each of that
   * request's four callbacks.
   */
  MaterialDialog               wait;
  MaterialDialog               alert_users;
  /**
   * Paging cursors for the three paged loads. When a request is sent, empty means "first page".
   * After a response, empty means "no more pages". The retry callbacks also read empty as "nothing
   * to resume" and end the load.
   */
  String                              max_id_followers   = "", max_id_followings = "", max_id_medias = "";
  /**
   * Hidden together with progress_count by the first done step to run, whether for followers,
   * followings or media; the same step shows laye_amar.
   */
  ProgressBar progressBar;
  /**
   * Totals filled by the comparison and media threads. This class only adds to them and never
   * resets them, so each total reflects one run of its method.
   */
  int                                 count_no_followback_me = 0,
                            count_no_followback_he         = 0,
                            count_likes                    = 0,
                            count_comments                 = 0;
  /**
   * Comma-joined lists of the users found by HesabFollowers, kept parallel: the n-th item of each
   * string belongs to the same user. Example: two users give pk "11,22" and username "a,b". Full
   * names may hold commas, so the name string is joined by line breaks instead. The pk
   * string stays empty until one user is found, and the click handler reads that as "not ready
   * yet".
   */
  String                              pk_no_followback_me    = "", username_no_followback_me = "", name_no_followback_me = "", pic_no_followback_me = "";
  /**
   * Same layout as the strings above, built by HesabFollowings from the followings whose pk is
   * missing from the followers list.
   */
  String                              pk_no_followback_he    = "", username_no_followback_he = "", name_no_followback_he = "", pic_no_followback_he = "";
  /**
   * countf counts finished follower and following loads; the comparisons start when it reaches 2.
   * Try_GET_INFO_USER counts failed profile requests, allowing the first request plus two retries.
   * Try_FOLLOWERS and Try_FOLLOWINGS count the failures of a later page since the last page read,
   * allowing two retries before the load ends with what it has.
   */
  int                                 countf = 0,
                            Try_GET_INFO_USER              = 0,
                            Try_FOLLOWERS                  = 0,
                            Try_FOLLOWINGS                 = 0;
  
  /**
   * Color must be text that Color.parseColor accepts, such as "#RRGGBB", or it throws
   * IllegalArgumentException. setStatusBarColor exists from Lollipop on, and the annotation only
   * tells lint so.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void ChangeColorNoti(String Color)
  {
      Window window = getWindow();window.setStatusBarColor(android.graphics.Color.parseColor(Color));
  }
  
  /**
   * Hides the title and makes the window full screen. requestWindowFeature must run before
   * setContentView, which is why onCreate calls this method first.
   */
  private void ToolBarIni()
  {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // FLAG_FULLSCREEN hides the status bar while this activity is shown.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
    
  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Every resource lookup of this activity goes through the context returned by
    // CalligraphyContextWrapper.wrap.
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }
    
  /**
   * Order matters here. The layout and views come first, the static lists are emptied next, and
   * the four loads start last, so no callback can touch an unbound view or a list left from an
   * earlier run.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout is chosen by language, so both layouts must contain every id looked up below.
    ToolBarIni();if (Application.isEnglish()){setContentView(R.layout.amar_en);}else {setContentView(R.layout.amar);}
    LinearLayout title_fa = findViewById(R.id.title_fa);
    LinearLayout title_en = findViewById(R.id.title_en);
    backk_txt = findViewById(R.id.backk_txt);
    if (Application.isEnglish()) {
      title_en.setVisibility(View.VISIBLE);title_fa.setVisibility(View.GONE);
      backk_txt.setText("Back");
    }else {
      title_en.setVisibility(View.GONE);title_fa.setVisibility(View.VISIBLE);
      backk_txt.setText("بازگشت");
    }
    ImageView typography = findViewById(R.id.typography);
    if (Application.isEnglish()) {typography.setImageResource(R.drawable.typography_en);}else {typography.setImageResource(R.drawable.typography_fa);}

    max_id_followers = "";max_id_followings = "";max_id_medias = "";
    // Built once here and reused by every unfollow click; cancelable(false) keeps it up until a
    // callback dismisses it.
    if (Application.isEnglish()) {wait = new MaterialDialog.Builder(this).content("Please Wait ...").progress(true, 0).cancelable(false).build();}
    else {wait = new MaterialDialog.Builder(this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();}
    // The back control closes only this activity; loads already started keep running in their own
    // threads.
    findViewById(R.id.backk).setOnClickListener(new View.OnClickListener() {@Override
    public void onClick(View v) {finish();}});
    
    home_username = findViewById(R.id.home_username);
    amar_follower_row = findViewById(R.id.amar_follower_row);
    amar_following_row = findViewById(R.id.amar_following_row);
    amar_no_followback_me_row = findViewById(R.id.amar_no_followback_me_row);
    amar_no_followback_he_row = findViewById(R.id.amar_no_followback_he_row);
    amar_likes_row = findViewById(R.id.amar_likes_row);
    amar_comments_row = findViewById(R.id.amar_comments_row);
    amar_posts_row = findViewById(R.id.amar_posts_row);
    progressBar = findViewById(R.id.progressBar);
    progress_count = findViewById(R.id.progress_count);
    laye_amar = findViewById(R.id.laye_amar);
    
    amar_follower_txt = findViewById(R.id.amar_follower_txt);
    amar_following_txt = findViewById(R.id.amar_following_txt);
    amar_no_followback_me_txt = findViewById(R.id.amar_no_followback_me_txt);
    amar_no_followback_he_txt = findViewById(R.id.amar_no_followback_he_txt);
    amar_posts_txt = findViewById(R.id.amar_posts_txt);
    amar_likes_txt = findViewById(R.id.amar_likes_txt);
    amar_comments_txt = findViewById(R.id.amar_comments_txt);
    
    // onCreate already runs on the UI thread, so Activity.runOnUiThread runs this at once. It
    // shows the counts cached for the last user until GET_INFO_USER replaces them, and both
    // branches set the same texts.
    runOnUiThread(new Runnable() {@Override
      public void run() {
        // Reads the stored last user once for each text.
        home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
        if (Application.isEnglish()) {
          amar_follower_row.setText(FuncDatabases.GetLastUser().getFOLLOWERS());
          amar_following_row.setText(FuncDatabases.GetLastUser().getFOLLOWINGS());
          amar_posts_row.setText(FuncDatabases.GetLastUser().getPOSTS());
        }else {
          amar_follower_row.setText(FuncDatabases.GetLastUser().getFOLLOWERS());
          amar_following_row.setText(FuncDatabases.GetLastUser().getFOLLOWINGS());
          amar_posts_row.setText(FuncDatabases.GetLastUser().getPOSTS());
        }
      }});
    // Only the English branch sets these labels and the "Calculating" placeholders; in the other
    // language the rows keep what the amar layout gives them.
    if (Application.isEnglish()) {
      progress_count.setText("Loading ...");
      
      amar_follower_txt.setText("Followers");
      amar_following_txt.setText("Followings");
      amar_no_followback_me_txt.setText("You Didnt Follow Back");
      amar_no_followback_he_txt.setText("Didnt Follow Back");
      amar_posts_txt.setText("Posts");
      amar_likes_txt.setText("");
      amar_comments_txt.setText("");
      
      amar_no_followback_me_row.setText("Calculating");
      amar_no_followback_he_row.setText("Calculating");
      amar_likes_row.setText("Calculating");
      amar_comments_row.setText("Calculating");
      
    }
    // Emptied before the loads at the end of onCreate, because every callback appends to these
    // static lists and the comparisons read them.
    hash_followers = new ArrayList<HashMap<String, Object>>();
    hash_followings = new ArrayList<HashMap<String, Object>>();
    hash_medias = new ArrayList<HashMap<String, Object>>();
    amar_follower_laye = findViewById(R.id.amar_follower_laye);
    amar_following_laye = findViewById(R.id.amar_following_laye);
    amar_no_followback_me_laye = findViewById(R.id.amar_no_followback_me_laye);
    amar_no_followback_he_laye = findViewById(R.id.amar_no_followback_he_laye);
    
    // The follower and following rows open their dialogs at any time; the adapters read the lists
    // as they stand when the dialog lays out.
    amar_follower_laye.setOnClickListener(new View.OnClickListener() {@Override
      public void onClick(View v) {
        AlertUsers("followers");
      }});
    amar_following_laye.setOnClickListener(new View.OnClickListener() {@Override
      public void onClick(View v) {
        AlertUsers("following");
      }});
    amar_no_followback_me_laye.setOnClickListener(new View.OnClickListener() {@Override
      public void onClick(View v) {
        // A non-empty pk string means HesabFollowers has found at least one user, even if its
        // count text has not been updated yet.
        if (! pk_no_followback_me.equals("")) {
          AlertUsers("followback_me");
        }else {
          if (Application.isEnglish()) {MainActivity.Toast(Amar.this, "please wait to complete process");}else {MainActivity.Toast(Amar.this, "لطفا تا پایان محاسبه صبر کنید");}
        }
      }});
    amar_no_followback_he_laye.setOnClickListener(new View.OnClickListener() {@Override
      public void onClick(View v) {
        if (! pk_no_followback_he.equals("")) {
          AlertUsers("followback_he");
        }else {
          if (Application.isEnglish()) {MainActivity.Toast(Amar.this, "please wait to complete process");}else {MainActivity.Toast(Amar.this, "لطفا تا پایان محاسبه صبر کنید");}
        }
      }});
    // All four requests start together, each on its own thread, and they may finish in any order;
    // countf joins the two user loads. The profile request uses the stored username, and the other
    // three use the stored user id.
    GET_INFO_USER(FuncDatabases.GetLastUser().getUSERNAME());getUserMedias(FuncDatabases.GetLastUser().getUSERID());Get_Followings(FuncDatabases.GetLastUser().getUSERID());Get_Followers(FuncDatabases.GetLastUser().getUSERID());
  }
  
  /**
   * Opens a new dialog with the alert_users layout on each call and picks the adapter by type. Any
   * other type leaves the list without an adapter.
   */
  private void AlertUsers(String type)
  {
    alert_users = new MaterialDialog.Builder(this).customView(R.layout.alert_users , false).show();
    list_users = alert_users.findViewById(R.id.list_users);list_users.setHasFixedSize(true);
    list_users.setLayoutManager(new LinearLayoutManager(this , LinearLayoutManager.VERTICAL, false));
    // The type strings are the ones passed by the four row listeners in onCreate.
    if (type.equals("followers")) {list_users.setAdapter(new Adapter_Followers(this));} else if (type.equals("following")) {list_users.setAdapter(new Adapter_Following(this));} else if (type.equals("followback_me")) {list_users.setAdapter(new Adapter_FollowBack_Me(this));} else if (type.equals("followback_he")) {list_users.setAdapter(new Adapter_FollowBack_He(this));}
  }
  
  /**
   * Package-private because the followers callback calls it for the next page and for retries;
   * each call starts one thread for one page.
   */
  final void Get_Followers(final String userid)
  {new Thread(new Amar$FollowersLoader(this, userid)).start();}
  /**
   * In this class it is called only for the first following page; the followings callback starts
   * later pages by creating Amar$FollowingsLoader directly.
   */
  private void Get_Followings(final String userid)
  {new Thread(new Amar$FollowingsLoader(this, userid)).start();}
  
  // Collects the followers that the user does not follow back
  final void HesabFollowers()
  {new Thread(new Runnable() {@Override
      public void run() {
        // Checks each follower against every following by pk string, so the work grows with
        // followers times followings. Example: followers 1, 2 and 3 with followings 2 and 5 give
        // count_no_followback_me 2 and the pk string "1,3".
        for (int i = 0; i < hash_followers.size(); i++)
        {
          HashMap<String, Object> follower = hash_followers.get(i);int count_followback = 0;
          for (int r = 0; r < hash_followings.size(); r++) {HashMap<String, Object> following = hash_followings.get(r);
            // count_followback is the number of following entries with the same pk. Any value
            // above zero counts as followed back, so a duplicate entry does not change the result.
            String PK_1 = follower.get("pk").toString();String PK_2 = following.get("pk").toString();if (PK_1.equals(PK_2)) {count_followback++;}
          }
          // The first match starts the four strings and later matches append after a comma (the
          // name after a line break), so they stay aligned by position.
          if (count_followback <= 0) {count_no_followback_me++;
            if (count_no_followback_me == 1) {pk_no_followback_me = follower.get("pk").toString();username_no_followback_me = follower.get("username").toString();name_no_followback_me = follower.get("full_name").toString();pic_no_followback_me = follower.get("profile_pic_url").toString();}
            else {pk_no_followback_me = pk_no_followback_me + "," + follower.get("pk").toString();username_no_followback_me = username_no_followback_me + "," + follower.get("username").toString();name_no_followback_me = name_no_followback_me + "\n" + follower.get("full_name").toString();pic_no_followback_me = pic_no_followback_me + "," + follower.get("profile_pic_url").toString();}
          }
        }
        // Posted after the whole scan, so the row shows the final count: 2 Users in the example.
        runOnUiThread(new Runnable() {@Override
          public void run() {
            if (Application.isEnglish()) {amar_no_followback_me_row.setText(count_no_followback_me + " Users");}
            else {amar_no_followback_me_row.setText(count_no_followback_me + " نفر");}
          }
        });
      }
    }).start();}
  
  // Collects the followings that do not follow the user back
  final void HesabFollowings()
  {
    new Thread(new Runnable() {@Override
        public void run() {
          // The same scan with the roles swapped. In the example above, following 5 has no
          // matching follower, so count_no_followback_he becomes 1 and the pk string is "5".
          for (int i = 0; i < hash_followings.size(); i++) {
            HashMap<String, Object> following = hash_followings.get(i);int count_followback = 0;
            for (int r = 0; r < hash_followers.size(); r++) {HashMap<String, Object> follower = hash_followers.get(r);
              String PK_1 = following.get("pk").toString();String PK_2 = follower.get("pk").toString();if (PK_1.equals(PK_2)) {count_followback++;}
            }
            
            if (count_followback <= 0) {count_no_followback_he++;
              // Joined the same way as in HesabFollowers: commas between pks, usernames and
              // picture URLs, and line breaks between names.
              if (count_no_followback_he == 1) {pk_no_followback_he = following.get("pk").toString();username_no_followback_he = following.get("username").toString();name_no_followback_he = following.get("full_name").toString();pic_no_followback_he = following.get("profile_pic_url").toString();}
              else {pk_no_followback_he = pk_no_followback_he + "," + following.get("pk").toString();username_no_followback_he = username_no_followback_he + "," + following.get("username").toString();name_no_followback_he = name_no_followback_he + "\n" + following.get("full_name").toString();pic_no_followback_he = pic_no_followback_he + "," + following.get("profile_pic_url").toString();}
            }
          }
          // Shows the count only after the scan ends, but pk_no_followback_he becomes non-empty at
          // the first match, so its row can open before this text changes.
          runOnUiThread(new Runnable() {@Override
            public void run() {
              if (Application.isEnglish()) {amar_no_followback_he_row.setText(count_no_followback_he + " Users");} else {amar_no_followback_he_row.setText(count_no_followback_he + " نفر");}
            }
          });
        }
      }).start();}
  
  /**
   * Sums the like and comment counts over every media map with Integer.parseInt. Example: likes
   * "10" and "5" with comments "2" and "0" show 15 Likes and 2 Comments. A value that is not an
   * int throws and ends the thread before the rows change, and the int totals wrap past
   * 2147483647.
   */
  final void HesabMedia()
  {
    new Thread(new Runnable() {@Override
        public void run() {
          for (int i = 0; i < hash_medias.size(); i++) {
            HashMap<String, Object> media = hash_medias.get(i);
            // Both keys are read as text: the media callback stores comment_count or "0", and
            // like_count as given.
            count_likes = count_likes + Integer.parseInt(media.get("likes").toString());count_comments = count_comments + Integer.parseInt(media.get("comments").toString());}
          runOnUiThread(new Runnable() {@Override
            public void run() {
              if (Application.isEnglish()) {amar_likes_row.setText(count_likes + " Likes");amar_comments_row.setText(count_comments + " Comments");}else {amar_likes_row.setText(count_likes + " لایک");amar_comments_row.setText(count_comments + " کامنت");}
            }
          });
        }
      }).start();}

    /**
     * Requests profile info for Username on a new thread. Success saves the user's fields with
     * FuncDatabases.Update and shows the new counts; Exception and Error retry as long as
     * Try_GET_INFO_USER is at most 2.
     */
    public void GET_INFO_USER(final String Username) {
        final ResAPI getuserinfo = new ResAPI() {
            @Override
            public void Exception() {
                // Each retry calls GET_INFO_USER again with a new callback; the counter is a
                // field, so its value carries over. Example: three failures give 1 (retry), 2
                // (retry), then 3 (stop).
                Try_GET_INFO_USER++;
                if (Try_GET_INFO_USER <= 2) {
                    GET_INFO_USER(Username);
                }
            }

            @Override
            public void Error() {
                Try_GET_INFO_USER++;
                if (Try_GET_INFO_USER <= 2) {
                    GET_INFO_USER(Username);
                }
            }

            @Override
            public void Successful(final String Response) {
                // The reply is parsed only when Application.checkLoginExpired returns true for it.
                if (Application.checkLoginExpired(Amar.this, Response)) {
                    JSONObject jso, user;
                    try {
                        // Only the user object is read. A missing key throws into the catch below,
                        // after the fields before it have already been saved.
                        jso = new JSONObject(Response);
                        user = jso.getJSONObject("user");
                        // Saved before the UI step below, which reads the username back through
                        // GetLastUser.
                        FuncDatabases.Update("USERID", user.getString("pk"));
                        FuncDatabases.Update("FULL_NAME", user.getString("full_name"));
                        FuncDatabases.Update("USERNAME", user.getString("username"));
                        FuncDatabases.Update("PIC", user.getString("profile_pic_url"));
                        FuncDatabases.Update("FOLLOWERS", user.getString("follower_count"));
                        FuncDatabases.Update("FOLLOWINGS", user.getString("following_count"));
                        FuncDatabases.Update("POSTS", user.getString("media_count"));

                        // hasProfilePicture is true only when the account has its own profile picture.
                        Application.hasProfilePicture = !user.getBoolean("has_anonymous_profile_picture");

                        // The user object, not the whole reply, is handed to the UI runnable,
                        // which needs an effectively final reference.
                        final JSONObject finalJso = user;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                home_username.setText(FuncDatabases.GetLastUser().getUSERNAME());
                                try {
                                    // Both language branches set the same texts.
                                    if (Application.isEnglish()) {
                                        amar_follower_row.setText(finalJso.getString("follower_count"));
                                        amar_following_row.setText(finalJso.getString("following_count"));
                                        amar_posts_row.setText(finalJso.getString("media_count"));
                                    } else {
                                        amar_follower_row.setText(finalJso.getString("follower_count"));
                                        amar_following_row.setText(finalJso.getString("following_count"));
                                        amar_posts_row.setText(finalJso.getString("media_count"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void Fail(String Response) {
                if (Application.checkLoginExpired(Amar.this, Response)) {
                    // Unlike Exception and Error, a failed reply is retried only when
                    // checkLoginExpired returns true; otherwise nothing more happens.
                    Try_GET_INFO_USER++;
                    if (Try_GET_INFO_USER <= 2) {
                        GET_INFO_USER(Username);
                    }
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the request off the UI thread; the callback above posts its view changes
                // through runOnUiThread.
                InstagramAPI.getInstagramAPi().usernameinfo(Application.context, Username, getuserinfo);
            }
        }).start();
    }
  
  /**
   * Public entry for one posts page; the media callback calls it again with the stored cursor for
   * each next page.
   */
  public void getUserMedias(final String userid)
  {new Thread(new Amar$MediaLoader(this, userid)).start();}
  
  /**
   * Lists hash_followers in the dialog. Tapping a row opens Profile for that username with Who set
   * to He, and the unfollow view is hidden.
   */
  class Adapter_Followers extends RecyclerView.Adapter<Adapter_Followers.contentViewHolder>
  {Context context;
    public Adapter_Followers(Context context)
    {this.context = context;}
    
    @Override
    public void onBindViewHolder(final Amar.Adapter_Followers.contentViewHolder holder, int i)
    {
       // Reads the static list at bind time, so the row shows whatever that position holds at that
       // moment.
       final HashMap<String, Object> user = hash_followers.get(i);
       // Errors thrown while starting the image load are only printed, and the row still gets its
       // texts.
       try {
         Picasso.get().load(user.get("profile_pic_url").toString()).placeholder(R.mipmap.ic_launcher).into(holder.friends_avatar);
       }
       catch (Exception e) {e.printStackTrace();}
       
       
       holder.friends_name.setText(user.get("full_name").toString());
       holder.friends_username.setText(user.get("username").toString());
       holder.friends_username_two.setText(user.get("username").toString());
       
       // An empty full_name hides friends_username and shows friends_username_two instead.
       if (user.get("full_name").toString().equals(""))
       {holder.friends_username.setVisibility(View.GONE);holder.friends_username_two.setVisibility(View.VISIBLE);}else {holder.friends_username.setVisibility(View.VISIBLE);holder.friends_username_two.setVisibility(View.GONE);}
       
       // Set again on every bind because holders are recycled; the listener captures this row's
       // user map.
       holder.friends_laye.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
               Intent intent = new Intent(Amar.this, Profile.class);intent.putExtra("Username", user.get("username").toString());intent.putExtra("Who", "He");startActivity(intent);overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
               }});
       // Followers get no unfollow action, so that view is hidden on every bind.
       holder.friends_unfollow.setVisibility(View.GONE);
    }
    
    @Override
    public Amar.Adapter_Followers.contentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
      // All four adapters inflate the same row_friends layout.
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_friends, viewGroup, false);
      return new Amar.Adapter_Followers.contentViewHolder(view);
    }
    
    /**
     * The size at the moment RecyclerView asks; the followers load may still be adding entries.
     */
    @Override
    public int getItemCount()
    {
      return hash_followers.size();
    }
    /**
     * Looks up the row views once per holder, so each bind only sets texts and listeners.
     */
    public class contentViewHolder extends RecyclerView.ViewHolder
    {
      RelativeLayout  friends_laye;
      TextView friends_username, friends_username_two, friends_name, friends_unfollow;
      RoundedImageView friends_avatar;
      public contentViewHolder(View itemView)
      {
        super(itemView);
        friends_avatar = itemView.findViewById(R.id.friends_avatar);
        friends_username = itemView.findViewById(R.id.friends_username);
        friends_username_two = itemView.findViewById(R.id.friends_username_two);
        friends_unfollow = itemView.findViewById(R.id.friends_unfollow);
        friends_name = itemView.findViewById(R.id.friends_name);
        friends_laye = itemView.findViewById(R.id.friends_laye);
        
      }
    }
  }
  /**
   * Lists hash_followings with the same rows as Adapter_Followers, plus a visible unfollow view.
   */
  class Adapter_Following extends RecyclerView.Adapter<Adapter_Following.contentViewHolder>
  {Context context;
    public Adapter_Following(Context context)
    {this.context = context;}
    
    @Override
    public void onBindViewHolder(final Amar.Adapter_Following.contentViewHolder holder, int i)
    {
       // Same live read as in the followers adapter, here of hash_followings.
       final HashMap<String, Object> user = hash_followings.get(i);
       try {
         Picasso.get().load(user.get("profile_pic_url").toString()).placeholder(R.mipmap.ic_launcher).into(holder.friends_avatar);
       }
       catch (Exception e) {e.printStackTrace();}
       
       
       holder.friends_name.setText(user.get("full_name").toString());
       holder.friends_username.setText(user.get("username").toString());
       holder.friends_username_two.setText(user.get("username").toString());
       
       if (user.get("full_name").toString().equals("")) {holder.friends_username.setVisibility(View.GONE);holder.friends_username_two.setVisibility(View.VISIBLE);} else {holder.friends_username.setVisibility(View.VISIBLE);holder.friends_username_two.setVisibility(View.GONE);}
       
       holder.friends_laye.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            Intent intent = new Intent(Amar.this, Profile.class);intent.putExtra("Username", user.get("username").toString());intent.putExtra("Who", "He");startActivity(intent);overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }});
       // Unfollows this row's pk on a new thread while the wait dialog shows. Each callback
       // dismisses the dialog on the UI thread, and only Successful shows a toast; the row and
       // hash_followings stay as they are.
       holder.friends_unfollow.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
           wait.show();
           new Thread(new Runnable() {
               @Override
               public void run() {
                   // Runs on a background thread, so every view change in the callbacks below goes
                   // through runOnUiThread.
                   InstagramAPI.getInstagramAPi().unfollow(Application.context, user.get("pk").toString(), new ResAPI() {
                       @Override
                       public void Error() {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   wait.dismiss();
                               }
                           });
                       }

                       @Override
                       public void Exception() {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   wait.dismiss();
                               }
                           });
                       }

                       @Override
                       public void Successful(final String Response) {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   wait.dismiss();
                                   if (Application.isEnglish()) {MainActivity.Toast(Amar.this, "Account Is Unfollowed");} else {MainActivity.Toast(Amar.this, "پیج مورد نظر آنفالو شد");}
                               }
                           });
                       }

                       @Override
                       public void Fail(final String Response) {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   wait.dismiss();
                               }
                           });
                       }
                   });
               }
           }).start();
       }});
    }
    
    @Override
    public Amar.Adapter_Following.contentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_friends, viewGroup, false);
      return new Amar.Adapter_Following.contentViewHolder(view);
    }
    
    @Override
    public int getItemCount()
    {
      return hash_followings.size();
    }
    public class contentViewHolder extends RecyclerView.ViewHolder
    {
      RelativeLayout  friends_laye;
      TextView friends_username, friends_username_two, friends_name, friends_unfollow;
      RoundedImageView friends_avatar;
      public contentViewHolder(View itemView)
      {
        super(itemView);
        friends_avatar = itemView.findViewById(R.id.friends_avatar);
        friends_username = itemView.findViewById(R.id.friends_username);
        friends_username_two = itemView.findViewById(R.id.friends_username_two);
        friends_unfollow = itemView.findViewById(R.id.friends_unfollow);
        friends_name = itemView.findViewById(R.id.friends_name);
        friends_laye = itemView.findViewById(R.id.friends_laye);
        
      }
    }
  }
  /**
   * Adapter over the joined strings from HesabFollowers. Position i indexes all four split
   * arrays, so they must have equal lengths; the names keep a trailing empty one.
   */
  class Adapter_FollowBack_Me extends RecyclerView.Adapter<Adapter_FollowBack_Me.contentViewHolder>
  {Context context;
    public Adapter_FollowBack_Me(Context context)
    {this.context = context;}
    
    @Override
    public void onBindViewHolder(final Amar.Adapter_FollowBack_Me.contentViewHolder holder, final int i)
    {
      // The strings are split again on each bind. Example: pk "11,22", usernames "a,b" and names
      // "A\n" give names ["A", ""], so position 1 has an empty name and shows the second username
      // view.
      final String[] pks = pk_no_followback_me.split(",");
      final String[] usernames = username_no_followback_me.split(",");
      final String[] names = name_no_followback_me.split("\n", -1);
      final String[] pics = pic_no_followback_me.split(",");
      
      try {
        // pics[i] lines up with pks[i] because both strings gain one item for each collected user.
        Picasso.get().load(pics[i]).placeholder(R.mipmap.ic_launcher).into(holder.friends_avatar);
      }
      catch (Exception e) {e.printStackTrace();}
      
      
      holder.friends_name.setText(names[i]);
      holder.friends_username.setText(usernames[i]);
      holder.friends_username_two.setText(usernames[i]);
      
      if (names[i].toString().equals("")) {holder.friends_username.setVisibility(View.GONE);holder.friends_username_two.setVisibility(View.VISIBLE);} else {holder.friends_username.setVisibility(View.VISIBLE);holder.friends_username_two.setVisibility(View.GONE);}
      
      holder.friends_laye.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
          Intent intent = new Intent(Amar.this, Profile.class);intent.putExtra("Username", usernames[i]);intent.putExtra("Who", "He");startActivity(intent);overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
          }});
      // Users who are not followed back get no unfollow action here.
      holder.friends_unfollow.setVisibility(View.GONE);
    }
    
    @Override
    public Amar.Adapter_FollowBack_Me.contentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_friends, viewGroup, false);
      return new Amar.Adapter_FollowBack_Me.contentViewHolder(view);
    }
    
    @Override
    public int getItemCount()
    {
      // AlertUsers opens this adapter only when the pk string is non-empty, so the count is the
      // number of collected users: two for "11,22".
      String[] pks = pk_no_followback_me.split(",");
      return pks.length;
    }
    public class contentViewHolder extends RecyclerView.ViewHolder
    {
      RelativeLayout  friends_laye;
      TextView friends_username, friends_username_two, friends_name, friends_unfollow;
      RoundedImageView friends_avatar;
      public contentViewHolder(View itemView)
      {
        super(itemView);
        friends_avatar = itemView.findViewById(R.id.friends_avatar);
        friends_username = itemView.findViewById(R.id.friends_username);
        friends_username_two = itemView.findViewById(R.id.friends_username_two);
        friends_unfollow = itemView.findViewById(R.id.friends_unfollow);
        friends_name = itemView.findViewById(R.id.friends_name);
        friends_laye = itemView.findViewById(R.id.friends_laye);
        
      }
    }
  }
  /**
   * Same as Adapter_FollowBack_Me, but over the strings built by HesabFollowings and with the
   * unfollow view in use.
   */
  class Adapter_FollowBack_He extends RecyclerView.Adapter<Adapter_FollowBack_He.contentViewHolder>
  {Context context;
    public Adapter_FollowBack_He(Context context)
    {this.context = context;}
    
    @Override
    public void onBindViewHolder(final Amar.Adapter_FollowBack_He.contentViewHolder holder, final int i)
    {
        final String[] pks = pk_no_followback_he.split(",");
        final String[] usernames = username_no_followback_he.split(",");
        // Split with -1, like the other adapter, so an empty last name still keeps the names
        // aligned with the pks.
        final String[] names = name_no_followback_he.split("\n", -1);
        final String[] pics = pic_no_followback_he.split(",");

        try {
            Picasso.get().load(pics[i]).placeholder(R.mipmap.ic_launcher).into(holder.friends_avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.friends_name.setText(names[i]);
        holder.friends_username.setText(usernames[i]);
        holder.friends_username_two.setText(usernames[i]);

        if (names[i].toString().equals("")) {
            holder.friends_username.setVisibility(View.GONE);
            holder.friends_username_two.setVisibility(View.VISIBLE);
        } else {
            holder.friends_username.setVisibility(View.VISIBLE);
            holder.friends_username_two.setVisibility(View.GONE);
        }

        holder.friends_laye.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Amar.this, Profile.class);
                intent.putExtra("Username", usernames[i]);
                intent.putExtra("Who", "He");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // Unfollows pks[i] the same way Adapter_Following does; the joined strings and the count
        // are left unchanged.
        holder.friends_unfollow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wait.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // pks[i] was split at bind time, so it belongs to the user shown in this
                        // row.
                        InstagramAPI.getInstagramAPi().unfollow(Application.context, pks[i], new ResAPI() {
                            @Override
                            public void Error() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wait.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void Exception() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wait.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void Successful(final String Response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wait.dismiss();
                                        if (Application.isEnglish()) {
                                            MainActivity.Toast(Amar.this, "Account Is Unfollowed");
                                        } else {
                                            MainActivity.Toast(Amar.this, "پیج مورد نظر آنفالو شد");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void Fail(final String Response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wait.dismiss();
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        });
    }
    
    @Override
    public Amar.Adapter_FollowBack_He.contentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_friends, viewGroup, false);
      return new Amar.Adapter_FollowBack_He.contentViewHolder(view);
    }
    
    @Override
    public int getItemCount()
    {
      // Same count rule as Adapter_FollowBack_Me, splitting the pk string on commas.
      String[] pks = pk_no_followback_he.split(",");
      return pks.length;
    }
    public class contentViewHolder extends RecyclerView.ViewHolder
    {
      RelativeLayout  friends_laye;
      TextView friends_username, friends_username_two, friends_name, friends_unfollow;
      RoundedImageView friends_avatar;
      public contentViewHolder(View itemView)
      {
        super(itemView);
        friends_avatar = itemView.findViewById(R.id.friends_avatar);
        friends_username = itemView.findViewById(R.id.friends_username);
        friends_username_two = itemView.findViewById(R.id.friends_username_two);
        friends_unfollow = itemView.findViewById(R.id.friends_unfollow);
        friends_name = itemView.findViewById(R.id.friends_name);
        friends_laye = itemView.findViewById(R.id.friends_laye);
        
      }
    }
  }
}
