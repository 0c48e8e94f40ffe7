package ir.ixnotix.instasmartfull.SellCoin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.async.http.body.MultipartFormDataBody;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;

import io.nivad.iab.Databases.FuncDatabases;

import ir.ixnotix.instasmartfull.Application;
import ir.ixnotix.instasmartfull.MainActivity;
import ir.ixnotix.instasmartfull.R;

/**
 * Sells coins to the app: the user picks the coin type ("0" follower, "1" other), a count and where
 * to be paid, and sell_coin.php takes the coins. On "ok" the local balance is lowered by the count.
 */
public class SellCoinActivity extends AppCompatActivity
{
    TextView sell_coin_follow, sell_coin_other;
    RadioButton sell_coin_model_follow, sell_coin_model_other;
    EditText sell_coin_number, sell_coin_account;
    Button sell_coin_ok;
    MaterialDialog wait;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_coin);

        sell_coin_follow = findViewById(R.id.sell_coin_follow);
        sell_coin_other = findViewById(R.id.sell_coin_other);
        sell_coin_model_follow = findViewById(R.id.sell_coin_model_follow);
        sell_coin_model_other = findViewById(R.id.sell_coin_model_other);
        sell_coin_number = findViewById(R.id.sell_coin_number);
        sell_coin_account = findViewById(R.id.sell_coin_account);
        sell_coin_ok = findViewById(R.id.sell_coin_ok);

        if (Application.isEnglish())
        {
            sell_coin_model_follow.setText("Follow Coin");
            sell_coin_model_other.setText("Other Coin");
            sell_coin_number.setHint("Number Coin");
            sell_coin_account.setHint("Card or account number to be paid");
            sell_coin_ok.setText("Sell Coin");
            wait = new MaterialDialog.Builder(this).content("Please Wait ...").progress(true, 0).cancelable(false).build();
        }
        else
        {
            sell_coin_model_follow.setText("سکه فالوور");
            sell_coin_model_other.setText("سکه مشترک");
            sell_coin_number.setHint("تعداد سکه");
            sell_coin_account.setHint("شماره کارت یا حساب جهت واریز");
            sell_coin_ok.setText("فروش سکه");
            wait = new MaterialDialog.Builder(this).content("لطفا صبر کنید ...").progress(true, 0).cancelable(false).build();
        }
        ShowCoins();

        sell_coin_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // "0" follower coin, "1" other coin, and "" when neither button is checked, which
                // the check below rejects.
                String model = sell_coin_model_follow.isChecked() ? "0" : sell_coin_model_other.isChecked() ? "1" : "";
                // The count is only checked for being non-empty. The account must be non-blank
                // after trimming.
                if (sell_coin_number.getText().toString().equals("") || model.equals("") || sell_coin_account.getText().toString().trim().equals(""))
                {
                    Toast("Please enter the coin type, the number and the account", "انتخاب نوع سکه و وارد کردن تعداد و شماره حساب الزامیست !");
                }
                else
                {
                    // The count goes as typed, and on "ok" it is parsed with Integer.parseInt to
                    // lower the balance.
                    sell_coin(sell_coin_number.getText().toString(), model, sell_coin_account.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Reads both balances from the stored current account. It runs again after a sale so the shown
     * numbers match the lowered balance.
     */
    private void ShowCoins()
    {
        if (Application.isEnglish())
        {
            sell_coin_follow.setText("Follow Coin: " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            sell_coin_other.setText("Other Coin: " + FuncDatabases.GetLastUser().getCOIN_OTHER());
        }
        else
        {
            sell_coin_follow.setText("سکه فالوور : " + FuncDatabases.GetLastUser().getCOIN_FOLLOW());
            sell_coin_other.setText("سکه مشترک : " + FuncDatabases.GetLastUser().getCOIN_OTHER());
        }
    }

    /**
     * Picks the English or Persian text by the current language.
     */
    private void Toast(String en, String fa)
    {
        if (Application.isEnglish())
        {
            MainActivity.Toast(this, en);
        }
        else
        {
            MainActivity.Toast(this, fa);
        }
    }

    private void sell_coin(final String coin, final String model, String account)
    {
        // The wait dialog is not cancelable, so no second sale can start while one is in flight.
        wait.show();
        AsyncHttpRequest request = new AsyncHttpPost(Application.baseUrl + "sell_coin.php");
        request.setTimeout(20000);
        MultipartFormDataBody params = new MultipartFormDataBody();
        params.addStringPart("me", FuncDatabases.GetLastUser().getUSERID());
        // The account's Hash from login goes with the request beside its user id.
        params.addStringPart("Hash", Application.userHash);
        params.addStringPart("coin", coin);
        params.addStringPart("model", model);
        params.addStringPart("account", account);
        params.addStringPart("Version", String.valueOf(66));
        request.setBody(params);
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse result, final String response)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        wait.dismiss();
                        // A connection error becomes "" and falls through to the generic error. A
                        // leading U+FEFF byte-order mark is stripped so "ok" still matches.
                        String reply = e != null ? "" : response.replace("\uFEFF", "");
                        if (reply.equals("ok"))
                        {
                            // Only the column the coins were sold from is lowered, e.g. a stored
                            // follower balance "120" and count "50" stores "70".
                            String column = model.equals("0") ? "COIN_FOLLOW" : "COIN_OTHER";
                            String balance = model.equals("0") ? FuncDatabases.GetLastUser().getCOIN_FOLLOW() : FuncDatabases.GetLastUser().getCOIN_OTHER();
                            FuncDatabases.Update(column, String.valueOf(Integer.parseInt(balance) - Integer.parseInt(coin)));
                            ShowCoins();
                            Toast("Your request was registered, the payment will be made to your account", "درخواست شما ثبت شد، مبلغ به حساب شما واریز خواهد شد");
                        }
                        else if (reply.equals("no_seke"))
                        {
                            Toast("You Have Not Coin !", "سکه کافی ندارید !");
                        }
                        else if (reply.equals("block"))
                        {
                            Toast("Please reopen application", "خطایی در دریافت اطلاعات پیش آمده ! لطفا یک بار برنامه را باز و بسته کنید");
                        }
                        else if (reply.startsWith("min,"))
                        {
                            // The text after the 4-character "min," prefix is the minimum, e.g.
                            // "min,100" shows 100.
                            Toast("Minimum number of coins to sell is " + reply.substring(4), "حداقل تعداد سکه قابل فروش " + reply.substring(4) + " عدد میباشد");
                        }
                        else
                        {
                            Toast("Error Sell Coin !", "خطا در فروش سکه !");
                        }
                    }
                });
            }
        });
    }
}
