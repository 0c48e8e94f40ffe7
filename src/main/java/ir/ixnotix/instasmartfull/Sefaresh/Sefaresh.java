package ir.ixnotix.instasmartfull.Sefaresh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * "My orders": the current account's orders from my_sefaresh.php, newest first, each with its
 * progress (received of requested) and status.
 */
public class Sefaresh extends AppCompatActivity
{
    // Adapter_Sefaresh builds its post dialog and reads its colours on this activity.
    public static Activity activity;

    ProgressBar sefaresh_prog;
    RecyclerView list_sefaresh;
    Adapter_Sefaresh adapter_sefaresh;
    List<HashMap<String, Object>> HASH_SEFARESH = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sefaresh);
        activity = this;

        TextView title = findViewById(R.id.title);
        if (Application.isEnglish())
        {
            title.setText("My Orders");
        }
        else
        {
            title.setText("سفارش های من");
        }

        sefaresh_prog = findViewById(R.id.sefaresh_prog);
        list_sefaresh = findViewById(R.id.list_sefaresh);
        list_sefaresh.setLayoutManager(new LinearLayoutManager(this));
        adapter_sefaresh = new Adapter_Sefaresh(this, HASH_SEFARESH);
        list_sefaresh.setAdapter(adapter_sefaresh);

        Get();
    }

    /**
     * Loads the list once; the reply is handled on the UI thread.
     */
    private void Get()
    {
        // Runs once per screen open; the list is not refreshed while it is shown.
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "my_sefaresh.php");
        // 20 s timeout, after which the callback gets an exception and the connection toast shows.
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();
        // Orders are fetched for the stored current account's user id.
        params.addStringPart("id_user_req", FuncDatabases.GetLastUser().getUSERID());
        params.addStringPart("Version", String.valueOf(66));
        request.setBody(params);

        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, final String result)
            {
                // The HTTP callback is moved to the UI thread before touching the progress bar and
                // the list.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The spinner is hidden whatever the outcome.
                        sefaresh_prog.setVisibility(View.GONE);
                        if (e != null)
                        {
                            e.printStackTrace();
                            if (Application.isEnglish())
                            {
                                MainActivity.Toast(Sefaresh.this, "Error to Connect!");
                            }
                            else
                            {
                                MainActivity.Toast(Sefaresh.this, "خطا در اتصال !");
                            }
                            return;
                        }
                        try
                        {
                            // The keys Adapter_Sefaresh reads, all strings.
                            JSONArray jsonArray = new JSONArray(result);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject order = jsonArray.getJSONObject(i);
                                HashMap<String, Object> hash = new HashMap<String, Object>();
                                for (String key : new String[]{"ID", "part", "darkhasti", "daryafti", "status", "pic_user", "username_user", "link_post", "text_post"})
                                {
                                    // getString throws on a missing key. That ends parsing at this
                                    // order and skips the empty check and the refresh below.
                                    hash.put(key, order.getString(key));
                                }
                                HASH_SEFARESH.add(hash);
                            }
                            // Also true when the server sends "[]".
                            if (HASH_SEFARESH.isEmpty())
                            {
                                if (Application.isEnglish())
                                {
                                    MainActivity.Toast(Sefaresh.this, "Empty List !");
                                }
                                else
                                {
                                    MainActivity.Toast(Sefaresh.this, "لیست خالیست !");
                                }
                            }
                            adapter_sefaresh.notifyDataSetChanged();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Back uses its own exit animation instead of the default.
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Calligraphy wraps the context so the layouts' custom fonts apply.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
