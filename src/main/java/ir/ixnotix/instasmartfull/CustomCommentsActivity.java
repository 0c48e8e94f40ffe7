/*
 * Lets the user manage named comment categories stored as one JSON array string under the
 * "Comments" preference, where each entry is an object with a "Name" string and a "List" array of
 * comment texts. A spinner lists the category names and a view pager shows one
 * Frag_Custom_Comments page per entry. Picking a spinner row moves the pager to the same index.
 * Adding a category, adding a comment to the current page and deleting the current category each
 * read the preference, change the array and commit it on a background thread, then replace the
 * pager adapter on the UI thread so counts and titles are read again. Static fields pass the
 * activity, its views and the current page index to the static dialog helpers, so onCreate must
 * run before any of them.
 */
package ir.ixnotix.instasmartfull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;

import ir.ixnotix.instasmartfull.Main.Frag_Custom_Comments;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CustomCommentsActivity extends AppCompatActivity {

    /**
     * Index of the category page last reported by the pager's scroll callback. Alert_Add_Comment
     * writes into this entry and the delete button removes it. Being static, it starts at 0 and
     * keeps its value across activity instances until the pager reports a scroll.
     */
    public static int PageEnabled;
    /**
     * Reset to null in onCreate. LoadSpinner builds a new spinner adapter whenever this is null
     * and otherwise only notifies it.
     */
    public static ArrayAdapter<String> adapterSpinner;
    /**
     * Category names in stored order, filled by LoadSpinner, so index i names pager page i. It is
     * empty until the first load finishes.
     */
    public static String[] array_cated = {};
    public static NonSwipeableViewPager pagerrrr;
    public static AdapterPageComments adapterPageComments;
    public static FragmentManager fragmentManager;
    /**
     * The current instance, set in onCreate. The static helpers need it for dialogs, toasts and
     * runOnUiThread.
     */
    public static Activity activity;
    public static TextView alert_comments_add, alert_comments_set;

    /**
     * The add helpers reassign this dialog and the three view fields below each time a dialog
     * opens. The worker thread reads the typed text from alert_input_text_text.
     */
    public static MaterialDialog alert_input_text;
    public static CardView alert_show_text_ok;
    public static TextView vip_ok_title;
    public static EditText alert_input_text_text;
    ImageView add_cate;
    TextView alert_cate_delete;
    public static Spinner tab_viewpager;

    /**
     * Appends comment to MainActivity.COMMETS_SETED only if an equal string is not already there,
     * so this path never adds a duplicate. The work runs on a new thread and is not finished when
     * this returns.
     */
    public static void AddCOMMENTS_SETED(final String comment) {

        new Thread(new Runnable() {
            @Override
            public void run() {


                boolean has = false;
                for (int i = 0; i < MainActivity.COMMETS_SETED.length(); i++) {
                    try {
                        // An entry that getString cannot read is caught and counts as no match.
                        if (comment.equals(MainActivity.COMMETS_SETED.getString(i))) {
                            has = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!has) {
                    // put appends at the end, so entries keep the order they were added in.
                    MainActivity.COMMETS_SETED.put(comment);
                }


            }
        }).start();

    }

    /**
     * Rebuilds the array without every entry equal to comment, so all copies of comment go, not
     * just the first.
     */
    public static void DeleteCOMMENTS_SETED(final String comment) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONArray jsonArray = new JSONArray();


                for (int i = 0; i < MainActivity.COMMETS_SETED.length(); i++) {
                    try {
                        if (!comment.equals(MainActivity.COMMETS_SETED.getString(i))) {
                            jsonArray.put(MainActivity.COMMETS_SETED.getString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The filtered copy replaces the shared reference in one assignment rather than
                // removing items from the array while it is being iterated.
                MainActivity.COMMETS_SETED = jsonArray;


            }
        }).start();

    }

    /**
     * Opens the shared input dialog titled for a new category. On OK, a non-empty text that
     * Application.isTextClean accepts is appended to the end of the stored array as {"Name": text,
     * "List": []}, so the new category becomes the last page. Other input only shows a toast, and
     * the dialog stays open.
     */
    public static void Alert_Add_Cate() {

        String tex;
        if (Application.isEnglish()) tex = "Add Category";
        else tex = "افزودن دسته بندی";

        alert_input_text = new MaterialDialog.Builder(activity).customView(R.layout.alert_input_text, false).show();
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);

        vip_ok_title.setText(tex);

        alert_show_text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In the else branch the unauthorized-words toast takes precedence. The empty-name
                // toast shows only when isTextClean accepts the text.
                if (!alert_input_text_text.getText().toString().equals("") && Application.isTextClean(alert_input_text_text.getText().toString())) {


                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // A missing preference reads as "[]", so the first category lands
                                // at index 0.
                                JSONArray jsonArrayComments = new JSONArray(Application.preferences.getString("Comments", "[]"));

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("Name", alert_input_text_text.getText().toString());
                                    jsonObject.put("List", new JSONArray());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                jsonArrayComments.put(jsonObject);

                                final SharedPreferences.Editor editor = Application.preferences.edit();
                                editor.putString("Comments", jsonArrayComments.toString());
                                // commit writes synchronously, so the stored array is already
                                // updated when LoadSpinner and the new pager adapter read it
                                // again.
                                editor.commit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // LoadSpinner starts its own thread to refresh the names. The
                                // pager refresh posted below does not wait for it.
                                LoadSpinner();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            // A new adapter instance makes the pager call getCount
                                            // and getPageTitle again, and both re-read the
                                            // preference and include the new entry.
                                            adapterPageComments = new AdapterPageComments(fragmentManager);
                                            pagerrrr.setAdapter(adapterPageComments);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            // When this changes the selection, the listener set in
                                            // LoadSpinner also moves the pager to page 0.
                                            tab_viewpager.setSelection(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // This is reached even when the save above failed, because
                                        // that failure is caught before the refresh starts.
                                        alert_input_text.dismiss();

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();


                } else {
                    if (!Application.isTextClean(alert_input_text_text.getText().toString())) {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(activity, "You may not use unauthorized words ");
                        } else {
                            MainActivity.Toast(activity, "شما نمیتوانید از کلمات غیرمجاز استفاده کنید");
                        }
                    } else {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(activity, "Please Enter Category Name");
                        } else {
                            MainActivity.Toast(activity, "وارد کردن اسم دسته بندی الزامیست !");
                        }
                    }
                }


            }
        });

        if (Application.isEnglish()) {
            alert_input_text_text.setHint("Please Insert Your Text");
        } else {

            alert_input_text_text.setHint("متن خود را وارد کنید");
        }


    }

    /**
     * Opens the same input dialog for a new comment in the category at index PageEnabled. Accepted
     * text is appended to the end of that entry's "List", and the entry is written back at the
     * same index, so the other categories and their order stay unchanged. Example: with
     * PageEnabled 1 and stored [{"Name":"A","List":[]},{"Name":"B","List":["hi"]}], entering
     * "nice" leaves B's list as ["hi","nice"].
     */
    public static void Alert_Add_Comment() {

        String tex;
        if (Application.isEnglish()) tex = "Add To List";
        else tex = "افزودن به لیست";


        alert_input_text = new MaterialDialog.Builder(activity).customView(R.layout.alert_input_text, false).show();
        alert_input_text_text = alert_input_text.findViewById(R.id.alert_input_text_text);
        alert_show_text_ok = alert_input_text.findViewById(R.id.alert_show_text_ok);
        vip_ok_title = alert_input_text.findViewById(R.id.vip_ok_title);

        vip_ok_title.setText(tex);

        alert_show_text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!alert_input_text_text.getText().toString().equals("") && Application.isTextClean(alert_input_text_text.getText().toString())) {


                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONArray jsonArrayComments = new JSONArray(Application.preferences.getString("Comments", "[]"));
                                // If there is no entry at PageEnabled, for example when there are
                                // no categories, getJSONObject throws and the catch skips the
                                // save. The refresh and dismiss below still run.
                                JSONObject jsonObject = jsonArrayComments.getJSONObject(PageEnabled);
                                JSONArray jsonArray = jsonObject.getJSONArray("List");
                                jsonArray.put(alert_input_text_text.getText().toString());
                                jsonObject.put("List", jsonArray);
                                // put with an index replaces the element there instead of
                                // appending, so the array length stays the same.
                                jsonArrayComments.put(PageEnabled, jsonObject);

                                final SharedPreferences.Editor editor = Application.preferences.edit();
                                editor.putString("Comments", jsonArrayComments.toString());
                                editor.commit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // LoadSpinner is not called here because no category name changed.
                                // Only the pager adapter is replaced.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {


                                            adapterPageComments = new AdapterPageComments(fragmentManager);
                                            pagerrrr.setAdapter(adapterPageComments);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            // After an add, the spinner goes back to the first
                                            // category instead of staying on PageEnabled.
                                            tab_viewpager.setSelection(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        alert_input_text.dismiss();

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();


                } else {
                    if (!Application.isTextClean(alert_input_text_text.getText().toString())) {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(activity, "You may not use unauthorized words ");
                        } else {
                            MainActivity.Toast(activity, "شما نمیتوانید از کلمات غیرمجاز استفاده کنید");
                        }
                    } else {
                        if (Application.isEnglish()) {
                            MainActivity.Toast(activity, "Please Enter Comment");
                        } else {
                            MainActivity.Toast(activity, "وارد کردن متن کامنت الزامیست !");
                        }
                    }
                }

            }
        });

        if (Application.isEnglish()) {
            alert_input_text_text.setHint("Please Insert Your Text");
        } else {
            alert_input_text_text.setHint("متن خود را وارد کنید");
        }


    }

    /**
     * Reads the category names into array_cated on a background thread. Then, on the UI thread, it
     * attaches them to the spinner and links each spinner row to the pager page with the same
     * index. Example: stored [{"Name":"A",...},{"Name":"B",...}] gives array_cated {"A","B"}, and
     * choosing "B" shows pager page 1.
     */
    public static void LoadSpinner() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONArray jsonArrayComments = new JSONArray(Application.preferences.getString("Comments", "[]"));
                    // array_cated is replaced before the loop. A parse error partway through
                    // leaves the remaining slots null, and an unreadable preference keeps the
                    // previous names.
                    array_cated = new String[jsonArrayComments.length()];

                    for (int i = 0; i < jsonArrayComments.length(); i++) {
                        JSONObject jsonObject = jsonArrayComments.getJSONObject(i);
                        array_cated[i] = jsonObject.getString("Name");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The spinner may only be changed on the UI thread, which is reached through the
                // activity stored by onCreate.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // While adapterSpinner is null, each call builds a new ArrayAdapter over
                        // the array_cated of that moment. array_cated is a new array after every
                        // load, so a new adapter is what carries the new names.
                        if (adapterSpinner == null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.row_spinners, array_cated);
                            adapter.setDropDownViewResource(R.layout.row_spinners);
                            tab_viewpager.setAdapter(adapter);
                        } else {
                            adapterSpinner.notifyDataSetChanged();
                        }

                        // The listener is set again on every call, and the newest one replaces the
                        // old one.
                        tab_viewpager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                pagerrrr.setCurrentItem(position);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });


                    }
                });

            }
        }).start();


    }


    @Override
    public void onBackPressed() {
        // Closes the screen with the back_in/back_out transition in place of the default one.
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        // activity and fragmentManager are stored first because the static helpers and the adapter
        // rebuilds in later callbacks use them.
        activity = this;

        fragmentManager = getSupportFragmentManager();
        // Cleared so that LoadSpinner builds an adapter for this instance's spinner rather than
        // notifying one left from an earlier instance.
        adapterSpinner = null;

        alert_cate_delete = findViewById(R.id.alert_cate_delete);
        add_cate = findViewById(R.id.add_cate);
        alert_comments_add = findViewById(R.id.alert_comments_add);
        alert_comments_set = findViewById(R.id.alert_comments_set);
        tab_viewpager = findViewById(R.id.tab_viewpager);
        pagerrrr = findViewById(R.id.pagerrrr);
        // The pager gets its adapter before LoadSpinner runs, so the spinner listener has pages to
        // move to.
        adapterPageComments = new AdapterPageComments(fragmentManager);
        pagerrrr.setAdapter(adapterPageComments);

        LoadSpinner();
        pagerrrr.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position given here is the first page currently displayed, so PageEnabled
                // tracks the page that add and delete act on.
                PageEnabled = position;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        if (Application.isEnglish()) {

            alert_comments_set.setText("Set");
            alert_comments_add.setText("Add New Comment");
            alert_cate_delete.setText("Delete Category");
        }

        alert_comments_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set only closes the screen. Each add has already committed its change to the
                // preference.
                finish();

            }
        });

        alert_comments_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert_Add_Comment();
            }
        });

        add_cate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert_Add_Cate();
            }
        });

        alert_cate_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilds the stored array without the entry at PageEnabled. Example: with names
                // [A, B, C] and PageEnabled 1, [A, C] remains and C moves to index 1. If
                // PageEnabled is out of range, every entry is kept.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONArray jsonArrayComments = new JSONArray(Application.preferences.getString("Comments", "[]"));
                            JSONArray newjsonArrayComments = new JSONArray();

                            for (int i = 0; i < jsonArrayComments.length(); i++) {
                                if (i != PageEnabled) {
                                    newjsonArrayComments.put(jsonArrayComments.get(i));
                                }
                            }

                            final SharedPreferences.Editor editor = Application.preferences.edit();
                            editor.putString("Comments", newjsonArrayComments.toString());
                            editor.commit();


                            try {
                                // Both the spinner names and the pager are refreshed, because a
                                // removal shifts the indexes of all later categories.
                                LoadSpinner();

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {


                                            adapterPageComments = new AdapterPageComments(fragmentManager);
                                            pagerrrr.setAdapter(adapterPageComments);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            tab_viewpager.setSelection(0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }).start();


            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that the activity's text views use its
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads page count and titles from the stored preference on every call rather than from a
     * cached copy. Replacing the adapter after a commit is therefore enough for the pager to
     * reflect the new array.
     */
    public static class AdapterPageComments extends FragmentPagerAdapter {

        @Override
        public int getCount() {

            try {
                JSONArray jsonArrayComments = new JSONArray(Application.preferences.getString("Comments", "[]"));
                return jsonArrayComments.length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns 0 when the stored text cannot be parsed, so the pager shows no pages.
            return 0;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is built with its category index, which is the same index as its spinner
            // row and as PageEnabled.
            return new Frag_Custom_Comments(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            try {
                JSONArray jsonArrayComments = new JSONArray(Application.preferences.getString("Comments", "[]"));

                JSONObject jsonObject = jsonArrayComments.getJSONObject(position);
                return jsonObject.getString("Name");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // An unreadable array, or a position past its end, gives an empty title.
            return "";
        }

        public AdapterPageComments(@NonNull FragmentManager fm) {
            super(fm);
        }
    }

}
