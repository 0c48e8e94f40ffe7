package ir.ixnotix.instasmartfull;

import android.util.Log;

import io.nivad.iab.Instagram.ResAPI;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles one page: appends its users to Amar.hash_followers, then either queues the next page or
 * signals completion.
 */
class Amar$FollowersLoader$FollowersCallback implements ResAPI
{
	final Amar$FollowersLoader loader;

	Amar$FollowersLoader$FollowersCallback(Amar$FollowersLoader followersLoader)
	{
		loader = followersLoader;
	}

	@Override
	public void Error()
	{
		// A failed page is retried only when a cursor is set, that is, after the first page, and
		// at most twice. A failing first page is not repeated; it, like a page that failed three
		// times, runs the done step with the users loaded so far.
		if (!loader.amar.max_id_followers.equals("") && loader.amar.Try_FOLLOWERS++ < 2)
			loader.amar.Get_Followers(loader.userId);
		else
			loader.amar.runOnUiThread(new Amar$FollowersLoader$FollowersCallback$FollowersDoneRunnable(this));
	}

	@Override
	public void Exception()
	{
		if (!this.loader.amar.max_id_followers.equals("") && this.loader.amar.Try_FOLLOWERS++ < 2)
			this.loader.amar.Get_Followers(this.loader.userId);
		else
			this.loader.amar.runOnUiThread(new Amar$FollowersLoader$FollowersCallback$FollowersDoneRunnable(this));
	}

	@Override
	public void Successful(final String res)
	{
		Log.i("Logs_API_Instagram", "Amar Followers : " + res);
		try
		{
			String max_new = "";
			final JSONObject json = new JSONObject(res);
			final JSONArray users = json.getJSONArray("users");
			for (int q = 0; q < users.length(); q++)
			{
				final JSONObject user = users.getJSONObject(q);
				final HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pk", user.getString("pk"));
				map.put("username", user.getString("username"));
				map.put("full_name", user.getString("full_name"));
				map.put("profile_pic_url", user.getString("profile_pic_url"));
				Amar.hash_followers.add(map);
			}
			try
			{
				// The cursor counts only when it is neither empty nor the text "null", which
				// getString returns for a JSON null. A missing key throws, is caught here, and
				// marks the last page.
				if ((!json.getString("next_max_id").equals("null")) && (json.getString("next_max_id") != null) && (!json.getString("next_max_id").equals("")))
					max_new = json.getString("next_max_id");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			loader.amar.Try_FOLLOWERS = 0;
			if (!max_new.equals(""))
			{
				loader.amar.max_id_followers = max_new;
				loader.amar.Get_Followers(loader.userId);
			}
			else
			{
				// Cleared so the retry callbacks treat the load as finished.
				loader.amar.max_id_followers = "";

				loader.amar.runOnUiThread(new Amar$FollowersLoader$FollowersCallback$FollowersDoneRunnable(this));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A page that cannot be read ends the load with the users loaded so far.
			loader.amar.runOnUiThread(new Amar$FollowersLoader$FollowersCallback$FollowersDoneRunnable(this));
		}
	}

	@Override
	public void Fail(final String res)
	{
		if (!loader.amar.max_id_followers.equals("") && loader.amar.Try_FOLLOWERS++ < 2)
			loader.amar.Get_Followers(loader.userId);
		else
			loader.amar.runOnUiThread(new Amar$FollowersLoader$FollowersCallback$FollowersDoneRunnable(this));
	}

}
