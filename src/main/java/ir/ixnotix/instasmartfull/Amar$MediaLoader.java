/*
 * Requests one page of userId's posts, starting at the cursor in amar.max_id_medias;
 * Amar.getUserMedias starts it on a new thread for the first page and for each later page.
 */
package ir.ixnotix.instasmartfull;

import io.nivad.iab.Instagram.InstagramAPI;

class Amar$MediaLoader implements Runnable
{
    final String userId;
    final Amar   amar;

    Amar$MediaLoader(final Amar amar, final String userId)
    {
        this.amar = amar;
        this.userId = userId;
    }

    @Override
    public void run()
    {
        InstagramAPI.getInstagramAPi().posts(Application.context, userId, amar.max_id_medias, new Amar$MediaLoader$MediaCallback(this));
    }

}
