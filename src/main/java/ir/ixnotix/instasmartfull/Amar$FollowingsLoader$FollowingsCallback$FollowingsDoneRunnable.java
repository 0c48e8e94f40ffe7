package ir.ixnotix.instasmartfull;

import android.view.View;

/**
 * Runs on the UI thread after the last following page, or after a page failed or could not be read,
 * and shows the stats layout. Whichever of the two list loads finishes second brings countf to 2
 * and starts both comparisons.
 */
class Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable implements Runnable {
    final Amar$FollowingsLoader$FollowingsCallback callback;
    Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable(Amar$FollowingsLoader$FollowingsCallback followingsCallback){callback=followingsCallback;}
    @Override
    public void run() {
        callback.loader.amar.max_id_followings = "";
        callback.loader.amar.progressBar.setVisibility(View.GONE);
        callback.loader.amar.progress_count.setVisibility(View.GONE);
        callback.loader.amar.laye_amar.setVisibility(View.VISIBLE);
        callback.loader.amar.countf++;
        if (callback.loader.amar.countf >= 2)
        {callback.loader.amar.HesabFollowers();callback.loader.amar.HesabFollowings();}
    }
}
