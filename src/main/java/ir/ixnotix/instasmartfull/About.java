/*
 * Shows the about and contact screen, choosing English or Persian headers, labels and artwork by
 * Application.isEnglish(). All setup happens once in onCreate: it fills the version and contact
 * labels and wires each contact label to an outside intent (a browser link, a Telegram link, an
 * Instagram profile or a mail chooser). Back navigation, from the system button or the on-screen
 * back row, closes the activity with the same reverse transition. Fonts come from the
 * Calligraphy-wrapped base context set in attachBaseContext.
 */
package ir.ixnotix.instasmartfull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class About extends AppCompatActivity {

    /**
     * Labels bound in onCreate; version_namee carries the Persian version text and version_namee2
     * the English one.
     */
    TextView version_namee, version_namee2, about_telegram, about_site, about_channel, about_instagram, about_mail;
    /**
     * Built in onCreate as a non-cancelable, indeterminate progress dialog whose message follows
     * the current language.
     */
    MaterialDialog wait;

    @Override
    public void onBackPressed() {

        // overridePendingTransition is called right after finish so that the back_in/back_out pair
        // replaces the default exit animation.
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_about);


        LinearLayout title_fa = findViewById(R.id.title_fa);
        LinearLayout title_en = findViewById(R.id.title_en);

        // INVISIBLE rather than GONE hides the other header but keeps its space, so the layout
        // keeps the same size in either language.
        if(Application.isEnglish()){

            title_en.setVisibility(View.VISIBLE);
            title_fa.setVisibility(View.INVISIBLE);

        }
        else {

            title_en.setVisibility(View.INVISIBLE);
            title_fa.setVisibility(View.VISIBLE);

        }



        // Only English overrides these texts; in Persian the layout's own text stays.
        if(Application.isEnglish()){

            TextView backk_txt = findViewById(R.id.backk_txt);
            TextView titleee = findViewById(R.id.titleee);
            backk_txt.setText("Back");
            titleee.setText("Call to Us");

        }

        ImageView typography = findViewById(R.id.typography);

        if(Application.isEnglish()){
            typography.setImageResource(R.drawable.typography_en);
        }
        else {
            typography.setImageResource(R.drawable.typography_fa);
        }


        final LinearLayout backk = findViewById(R.id.backk);
        backk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.back_in, R.anim.back_out);
            }
        });



        if (Application.isEnglish()) {

            wait = new MaterialDialog.Builder(this)
                    .content("Please Wait ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();

        } else {

            wait = new MaterialDialog.Builder(this)
                    .content("لطفا صبر کنید ...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();

        }


        about_telegram = findViewById(R.id.about_telegram);
        about_channel = findViewById(R.id.about_channel);
        about_site = findViewById(R.id.about_site);
        about_mail = findViewById(R.id.about_mail);
        about_instagram = findViewById(R.id.about_instagram);
        version_namee = findViewById(R.id.version_namee);
        version_namee2 = findViewById(R.id.version_namee2);


        // Both version labels are filled whatever the language, since each header shows its own
        // one.
        version_namee.setText("نسخه برنامه: 4.3.4");
        version_namee2.setText("Version: 4.3.4");

        // The Telegram label and its link below both come from Application.BrandName, so changing
        // that value changes both.
        about_telegram.setText("Telegram: @" + Application.BrandName);
        about_site.setText("www." + Application.siteDomain);

        // The site and channel rows are hidden; their listeners below stay attached but cannot be
        // tapped while the views are GONE.
        about_site.setVisibility(View.GONE);
        about_channel.setVisibility(View.GONE);

        about_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www." + Application.siteDomain));
                startActivity(browserIntent);

            }
        });

        about_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + Application.BrandName));
                startActivity(browserIntent);

            }
        });

        about_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the same Telegram link as about_telegram.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + Application.BrandName));
                startActivity(browserIntent);

            }
        });

        about_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.profile/"));
                startActivity(browserIntent);

            }
        });

        about_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SEND is wrapped in a chooser so the user picks the mail app; EXTRA_EMAIL
                // must be a String array, even for a single recipient.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "اپلیکیشن InstaSmart Full Version");
                email.putExtra(Intent.EXTRA_TEXT, "متن");
                startActivity(Intent.createChooser(email, "Send mail..."));

            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
