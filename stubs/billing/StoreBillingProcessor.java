// Stand-in for a store billing library (Cafe Bazaar / Myket in-app billing). There is no store here:
// building a processor "connects" and reports onBillingInitialized, and every purchase comes back
// unpaid (user canceled). Only a test can mark a purchase paid, through
// recordPaidPurchaseForTest; that purchase is then reported to payUrl (fields id, sku) like a
// real verified purchase, and onProductPurchased follows when the server answers "ok".
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreBillingProcessor
{
    /** Result code of the store's billing API: the user canceled, nothing was paid. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /** Any other failure, here: the pay server did not confirm the purchase. */
    public static final int BILLING_ERROR_OTHER_ERROR = 110;

    private static final Set<String> paidForTest = new HashSet<>();

    private final String payUrl;
    private final String userId;
    private final BillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface BillingHandler
    {
        void onPurchaseHistoryRestored();

        void onProductPurchased(String sku, String message, PurchaseDetails details);

        void onBillingInitialized();

        void onBillingError(int errorCode, Throwable error);
    }

    public StoreBillingProcessor(Activity activity, String rsaKey, String payUrl, String userId, Market market, BillingHandler handler)
    {
        this.payUrl = payUrl;
        this.userId = userId;
        this.handler = handler;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                StoreBillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    /** Test-only: the next purchase of sku counts as paid in the store. */
    public static void recordPaidPurchaseForTest(String sku)
    {
        synchronized (paidForTest)
        {
            paidForTest.add(sku);
        }
    }

    public void purchase(Activity activity, final String sku)
    {
        boolean paid;
        synchronized (paidForTest)
        {
            paid = paidForTest.remove(sku);
        }
        if (!paid)
        {
            postError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return;
        }

        AsyncHttpPost request = new AsyncHttpPost(payUrl);
        request.setTimeout(20000);
        List<NameValuePair> fields = new ArrayList<>();
        fields.add(new BasicNameValuePair("id", userId));
        fields.add(new BasicNameValuePair("sku", sku));
        request.setBody(new UrlEncodedFormBody(fields));
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback()
        {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse response, String result)
            {
                if (e != null)
                {
                    postError(BILLING_ERROR_OTHER_ERROR, e);
                }
                else if (result != null && result.replace("\uFEFF", "").trim().equals("ok"))
                {
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // No store message: the app shows its own thanks.
                            handler.onProductPurchased(sku, null, new PurchaseDetails(sku));
                        }
                    });
                }
                else
                {
                    postError(BILLING_ERROR_OTHER_ERROR, new IllegalStateException("Purchase not confirmed: " + result));
                }
            }
        });
    }

    /** Nothing is owned in this store, so there is always nothing left to consume. */
    public boolean consumePurchase(String sku)
    {
        return true;
    }

    private void postError(final int code, final Throwable error)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                handler.onBillingError(code, error);
            }
        });
    }
}
