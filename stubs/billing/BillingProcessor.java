// Stand-in for the store billing library: the other name of StoreBillingProcessor, same behaviour.
package billing;

import android.app.Activity;

public class BillingProcessor extends StoreBillingProcessor
{
    public BillingProcessor(Activity activity, String rsaKey, String payUrl, String userId, Market market, BillingHandler handler)
    {
        super(activity, rsaKey, payUrl, userId, market, handler);
    }
}
