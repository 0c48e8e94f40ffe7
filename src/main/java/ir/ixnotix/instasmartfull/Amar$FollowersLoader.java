/*
 * Requests one page of userId's followers, starting at the cursor in amar.max_id_followers; the
 * callback appends the users and then either requests the next page or finishes.
 */
package ir.ixnotix.instasmartfull;

import io.nivad.iab.Instagram.InstagramAPI;

class Amar$FollowersLoader implements Runnable
{
    final String userId;
    final Amar   amar;
    Amar$FollowersLoader(final Amar amar, final String userId)
    {
        this.amar = amar;
        this.userId = userId;
    }

    @Override
    public void run() {
        InstagramAPI.getInstagramAPi().followers(Application.context, userId, amar.max_id_followers,new Amar$FollowersLoader$FollowersCallback(this));
    }
}
