/*
 * Requests one page of userId's followings, starting at the cursor in amar.max_id_followings; the
 * callback appends the users and then either starts a new loader thread for the next page or
 * finishes.
 */
package ir.ixnotix.instasmartfull;

import io.nivad.iab.Instagram.InstagramAPI;

class Amar$FollowingsLoader implements java.lang.Runnable
{
    final String userId;
    final Amar   amar;

    Amar$FollowingsLoader(final Amar amar, final String userId)
    {
        this.amar = amar;
        this.userId = userId;
    }

    @Override
    public void run()
    {
        InstagramAPI.getInstagramAPi().following(Application.context, userId, amar.max_id_followings, new Amar$FollowingsLoader$FollowingsCallback(this));
    }
}
