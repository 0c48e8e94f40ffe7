// Stand-in for a rewarded-video ad network. This network never has an ad to show: load() always
// answers onNoAd() on the main thread.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedAds
{
    public interface AdListener
    {
        void onNoAd();
    }

    public static void load(Context context, final AdListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onNoAd();
            }
        });
    }
}
