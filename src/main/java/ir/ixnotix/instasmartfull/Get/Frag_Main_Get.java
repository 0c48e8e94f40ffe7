/*
 * Runs one earn page end to end: onCreateView registers the page in pages under its part, sets the
 * button labels and calls Load, which asks the server for an order through GetOrder and Post.
 * Tapping the action runs DoOrder, and on "ok" Done reports the order with skip "0". Skip reports
 * it with "1", and each accepted report leads to another Load. The fields order, working and block
 * are shared by all these steps, and Buttons turns them into enabled buttons. Replies come on
 * network or worker threads, so every view change goes through
 * MainActivity.activity.runOnUiThread.
 */
package ir.ixnotix.instasmartfull.Get;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.nivad.iab.Databases.FuncDatabases;
import io.nivad.iab.Instagram.InstagramAPI;
import io.nivad.iab.Instagram.ResAPI;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;
import ir.ixnotix.instasmartfull.ServiceBlock;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One earn page: shows the next order of its part ("0" follow, "1" like, "2" comment, "3" view)
 * that another user placed, does it and reports it for a coin, or skips it. The static steps
 * (GetOrder, DoOrder, Report, Earned, ToastBlock) are shared with the automatic mode of Frag_Main_Blended.
 */
abstract class Frag_Main_Get extends Fragment
{
    /**
     * Seconds an Instagram action block holds the actions; ServiceBlock counts them down.
     */
    static final String TIMER_BLOCK = "300";

    /**
     * Callback with a single string result; it is called on the HTTP client's or a worker thread
     * (or the UI thread for view orders), so implementations must switch to the UI thread before
     * touching views.
     */
    interface Step
    {
        void Next(String result);
    }

    /**
     * The page of each part whose view was made last, for ServiceBlock's countdown.
     */
    static final Frag_Main_Get[] pages = new Frag_Main_Get[4];

    /**
     * Set by each subclass constructor before onCreateView runs and parsed as the index 0..3 into
     * pages, en and fa; a value that is not one of those digits makes parseInt throw or the array
     * index go out of range.
     */
    String part;
    View rootView;
    RoundedImageView get_pic;
    TextView get_username, get_text, get_empty, get_timer_block, get_do, get_skip;
    /**
     * Null while loading and when there is no order; Buttons then disables both action and skip,
     * so Done never runs without an order.
     */
    JSONObject order;
    /**
     * True while a server or Instagram request is in flight; it keeps the buttons disabled and
     * stops a tap on the empty note from starting a second Load.
     */
    boolean working;
    /**
     * Seconds left of an action block, 0 when there is none; it disables only the action button,
     * so skipping stays possible during a block.
     */
    int block;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The latest view of each part wins the slot, so ServiceBlock's ticks go to whichever page
        // of that part was made last.
        pages[Integer.parseInt(part)] = this;
        rootView = inflater.inflate(R.layout.frag_main_get, container, false);
        get_pic = rootView.findViewById(R.id.get_pic);
        get_username = rootView.findViewById(R.id.get_username);
        get_text = rootView.findViewById(R.id.get_text);
        get_empty = rootView.findViewById(R.id.get_empty);
        get_timer_block = rootView.findViewById(R.id.get_timer_block);
        get_do = rootView.findViewById(R.id.get_do);
        get_skip = rootView.findViewById(R.id.get_skip);

        // Indexed by part, so part "2" gives "Comment" or "کامنت".
        String[] en = {"Follow", "Like", "Comment", "View"};
        String[] fa = {"فالو", "لایک", "کامنت", "مشاهده"};
        if (Application.isEnglish())
        {
            get_do.setText(en[Integer.parseInt(part)]);
            get_skip.setText("Skip");
        }
        else
        {
            get_do.setText(fa[Integer.parseInt(part)]);
            get_skip.setText("بعدی");
        }

        get_do.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before DoOrder so a second tap cannot start a second action while the first
                // is still running.
                working = true;
                Buttons();
                DoOrder(order, new Step()
                {
                    @Override
                    public void Next(final String result)
                    {
                        // On "ok" Done is called straight from the callback thread; it touches no
                        // view itself, and working stays true until the report's reply comes back.
                        if (result.equals("ok"))
                        {
                            Done("0");
                            return;
                        }
                        MainActivity.activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                working = false;
                                if (result.equals("block"))
                                {
                                    // The block is set here to 300 at once, so the action button
                                    // is disabled before ServiceBlock's first tick arrives;
                                    // DoOrder has already stored the timer and started the
                                    // service.
                                    block = Integer.parseInt(TIMER_BLOCK);
                                    ToastBlock();
                                }
                                else
                                {
                                    // Any result other than "ok" or "block" (including "fail")
                                    // keeps the same order so the user can retry or skip.
                                    ToastError();
                                }
                                Buttons();
                            }
                        });
                    }
                });
            }
        });

        get_skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                working = true;
                Buttons();
                // A skip reports the order without doing it; the server gives no coin for skip
                // "1".
                Done("1");
            }
        });

        // With no order shown, a tap asks again.
        get_empty.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored while a load or report is running, so repeated taps do not queue
                // duplicate requests.
                if (!working)
                {
                    Load();
                }
            }
        });

        Load();
        return rootView;
    }

    /**
     * Asks for the next order of this page's part and shows it, or a note when there is none.
     */
    void Load()
    {
        // Clearing order first makes Buttons disable both buttons for as long as the request
        // takes.
        order = null;
        working = true;
        get_empty.setVisibility(View.VISIBLE);
        if (Application.isEnglish())
        {
            get_empty.setText("Please Wait ...");
        }
        else
        {
            get_empty.setText("لطفا صبر کنید ...");
        }
        Buttons();
        GetOrder(part, new Step()
        {
            @Override
            public void Next(final String result)
            {
                MainActivity.activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        working = false;
                        try
                        {
                            // A reply of "[]" or "" (network error) is not a JSON object, so it
                            // throws and leaves order null; "no order" and a failed request
                            // therefore show the same note.
                            order = new JSONObject(result);
                        }
                        catch (Exception e)
                        {
                            order = null;
                        }
                        if (order == null)
                        {
                            get_pic.setVisibility(View.INVISIBLE);
                            get_username.setText("");
                            get_text.setText("");
                            if (Application.isEnglish())
                            {
                                get_empty.setText("No order now, tap to try again");
                            }
                            else
                            {
                                get_empty.setText("فعلا سفارشی نیست، برای تلاش دوباره بزنید");
                            }
                        }
                        else
                        {
                            get_empty.setVisibility(View.GONE);
                            get_pic.setVisibility(View.VISIBLE);
                            get_username.setText(order.optString("username_user"));
                            // Follow orders show the user's picture from pic_user and no text; all
                            // other parts show the post text and load the image from link_post.
                            if (part.equals("0"))
                            {
                                get_text.setText("");
                                Picasso.get().load(Uri.parse(order.optString("pic_user"))).placeholder(R.mipmap.ic_launcher).into(get_pic);
                            }
                            else
                            {
                                get_text.setText(order.optString("text_post"));
                                Picasso.get().load(Uri.parse(order.optString("link_post"))).placeholder(R.mipmap.ic_launcher).into(get_pic);
                            }
                        }
                        Buttons();
                    }
                });
            }
        });
    }

    /**
     * Reports the shown order as done (skip "0", the server credits a coin) or skipped ("1"), then
     * shows the next one.
     */
    void Done(final String skip)
    {
        // order is non-null here because both paths that call Done need a button that Buttons
        // enables only with an order.
        Report(order.optString("ID"), skip, new Step()
        {
            @Override
            public void Next(final String result)
            {
                MainActivity.activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        working = false;
                        // "old": already done by this user, "no": the order is over; both go on.
                        if (result.equals("ok") || result.equals("old") || result.equals("no"))
                        {
                            // Only a credited report of a real action ("ok" with skip "0") shows
                            // the coin toast and refreshes balances; "old" and "no" just move on
                            // to the next order.
                            if (result.equals("ok") && skip.equals("0"))
                            {
                                Earned();
                            }
                            Load();
                        }
                        else
                        {
                            // The order stays shown and working is cleared, so the user can report
                            // again by retrying or skipping.
                            ToastError();
                            Buttons();
                        }
                    }
                });
            }
        });
    }

    void Buttons()
    {
        // For example, with block 120, an order shown and nothing running, action is disabled at
        // alpha 0.4 while skip stays enabled at full alpha.
        get_do.setEnabled(order != null && !working && block == 0);
        get_skip.setEnabled(order != null && !working);
        get_do.setAlpha(get_do.isEnabled() ? 1f : 0.4f);
        get_skip.setAlpha(get_skip.isEnabled() ? 1f : 0.4f);
    }

    /**
     * ServiceBlock's countdown for this page (from a Timer thread): the seconds left of the block
     * are shown and the action waits until 0.
     */
    static void ShowBlock(final Frag_Main_Get page, final int secondsLeft)
    {
        // page is null when that part's view has never been made, and activity is null before
        // MainActivity's onCreate, so early ticks are dropped.
        if (page == null || MainActivity.activity == null)
        {
            return;
        }
        MainActivity.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment can exist without a view (before onCreateView), and in that case
                // the tick is ignored.
                if (page.rootView == null)
                {
                    return;
                }
                // A tick of 0 sets block to 0, hides the timer and lets Buttons re-enable the
                // action button.
                page.block = secondsLeft;
                if (secondsLeft > 0)
                {
                    page.get_timer_block.setVisibility(View.VISIBLE);
                    if (Application.isEnglish())
                    {
                        page.get_timer_block.setText("Instagram blocked actions: " + secondsLeft + " seconds left");
                    }
                    else
                    {
                        page.get_timer_block.setText("محدودیت اینستاگرام: " + secondsLeft + " ثانیه مانده");
                    }
                }
                else
                {
                    page.get_timer_block.setVisibility(View.GONE);
                }
                page.Buttons();
            }
        });
    }

    /**
     * get_sefaresh.php: the next order of the part as JSON, "[]" when there is none; "" on a
     * network error.
     */
    static void GetOrder(String part, final Step step)
    {
        // The reply string goes to step unchanged apart from the BOM removed in Post.
        Post("get_sefaresh.php", step, "part", part);
    }

    /**
     * Does the order: follow the user, like the post, comment one of the order's comments (through
     * InstagramAPI on a worker thread), or open the post for a view. Result "ok", "block" (action
     * block, TIMER_BLOCK stored and ServiceBlock started) or "fail".
     */
    static void DoOrder(final JSONObject order, final Step step)
    {
        // The part comes from the order JSON, not from a page, so an order of any part can be done
        // here.
        final String part = order.optString("part");
        if (part.equals("3"))
        {
            // startActivity has to run on the UI thread, so this step reports on the UI thread;
            // "ok" is sent as soon as the intent starts, without checking that the post was
            // viewed.
            MainActivity.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // code_post is used as the URI to open; if no app can handle it, the
                        // exception is caught and the result is "fail".
                        MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.optString("code_post"))));
                        step.Next("ok");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        step.Next("fail");
                    }
                }
            });
            return;
        }
        // Follow, like and comment calls run on a new thread each time, and the ResAPI callbacks
        // forward the result from whatever thread they arrive on.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ResAPI resAPI = new ResAPI()
                {
                    @Override
                    public void Successful(String response)
                    {
                        step.Next("ok");
                    }

                    @Override
                    public void Fail(String response)
                    {
                        // A failure body containing "feedback_required" is treated as an action
                        // block: the countdown start is stored in the database under TIMER_BLOCK
                        // and ServiceBlock is started to count it down.
                        if (response.contains("feedback_required"))
                        {
                            FuncDatabases.Update("TIMER_BLOCK", TIMER_BLOCK);
                            Application.context.startService(new Intent(Application.context, ServiceBlock.class));
                            step.Next("block");
                        }
                        else
                        {
                            step.Next("fail");
                        }
                    }

                    @Override
                    public void Error()
                    {
                        step.Next("fail");
                    }

                    @Override
                    public void Exception()
                    {
                        step.Next("fail");
                    }
                };
                if (part.equals("0"))
                {
                    InstagramAPI.getInstagramAPi().follow(Application.context, order.optString("id_user"), resAPI);
                }
                else if (part.equals("1"))
                {
                    InstagramAPI.getInstagramAPi().like(Application.context, order.optString("id_post"), resAPI);
                }
                else
                {
                    // The comment text is picked at random; with three comments nextInt(3) gives
                    // index 0..2, while an empty array (nextInt(0) throws) or unparsable JSON
                    // leaves the text "".
                    String text = "";
                    try
                    {
                        JSONArray comments = new JSONArray(order.optString("comments"));
                        text = comments.getString(new Random().nextInt(comments.length()));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    InstagramAPI.getInstagramAPi().comment(Application.context, order.optString("id_post"), text, resAPI);
                }
            }
        }).start();
    }

    /**
     * done_sefaresh.php: "ok", "old" (done before), "no" (order over), else an error; "" on a
     * network error.
     */
    static void Report(String orderId, String skip, final Step step)
    {
        // orderId is the order's "ID" field; skip is "0" for done and "1" for skipped.
        Post("done_sefaresh.php", step, "ID", orderId, "skip", skip);
    }

    /**
     * POSTs the user's id and Hash, the given name/value fields and the Version to the app server
     * and hands on the reply, or "" on a network error.
     */
    private static void Post(String name, final Step step, String... fields)
    {
        // Every call sends the current account's id and Application.userHash, which
        // MainActivity.onCreate loads, so it must run after that.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + name);
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();
        params.addStringPart("id", FuncDatabases.GetLastUser().getUSERID());
        params.addStringPart("Hash", Application.userHash);
        // Fields come in name/value pairs, so ("ID", id, "skip", "0") adds the parts ID and skip.
        for (int i = 0; i < fields.length; i += 2)
        {
            params.addStringPart(fields[i], fields[i + 1]);
        }
        params.addStringPart("Version", String.valueOf(66));
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, String response)
            {
                if (e != null)
                {
                    e.printStackTrace();
                    step.Next("");
                    return;
                }
                // A leading byte-order mark is removed so that replies compare equal to "ok" and
                // parse as JSON; the callback runs on the HTTP client's thread.
                step.Next(response.replace("\uFEFF", ""));
            }
        });
    }

    /**
     * A coin was credited: the balances are read back from the server.
     */
    static void Earned()
    {
        if (Application.isEnglish())
        {
            MainActivity.Toast(MainActivity.activity, "1 coin added");
        }
        else
        {
            MainActivity.Toast(MainActivity.activity, "۱ سکه به حساب شما اضافه شد");
        }
        // Balances are not counted locally; they come back from the server through get_profile.
        MainActivity.get_profile(FuncDatabases.GetLastUser().getUSERID(), false);
    }

    /**
     * MainActivity.Toast hops to the main thread itself, so this and ToastError can be called from
     * any thread.
     */
    static void ToastBlock()
    {
        if (Application.isEnglish())
        {
            MainActivity.Toast(MainActivity.activity, "Instagram blocked your action, please wait until the timer ends");
        }
        else
        {
            MainActivity.Toast(MainActivity.activity, "اینستاگرام عملیات شما را محدود کرده است، تا پایان زمان صبر کنید");
        }
    }

    static void ToastError()
    {
        if (Application.isEnglish())
        {
            MainActivity.Toast(MainActivity.activity, "Error, try again or skip");
        }
        else
        {
            MainActivity.Toast(MainActivity.activity, "خطا، دوباره تلاش کنید یا رد کنید");
        }
    }
}
