package ir.ixnotix.instasmartfull;

import io.nivad.iab.Instagram.ResAPI;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles one page: appends its users to Amar.hash_followings, then either queues the next page or
 * signals completion.
 */
class Amar$FollowingsLoader$FollowingsCallback implements ResAPI
{
	final Amar$FollowingsLoader loader;

	Amar$FollowingsLoader$FollowingsCallback(Amar$FollowingsLoader followingsLoader)
	{
		loader = followingsLoader;
	}

	@Override
	public void Error()
	{
		// A failed page is retried only when a cursor is set, that is, after the first page, and
		// at most twice. A failing first page is not repeated; it, like a page that failed three
		// times, runs the done step with the users loaded so far.
		if (!loader.amar.max_id_followings.equals("") && loader.amar.Try_FOLLOWINGS++ < 2)
			new Thread(new Amar$FollowingsLoader(loader.amar, loader.userId)).start();
		else
			loader.amar.runOnUiThread(new Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable(this));
	}

	@Override
	public void Exception()
	{
		if (!this.loader.amar.max_id_followings.equals("") && this.loader.amar.Try_FOLLOWINGS++ < 2)
			new Thread(new Amar$FollowingsLoader(this.loader.amar, this.loader.userId)).start();
		else
			this.loader.amar.runOnUiThread(new Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable(this));
	}

	@Override
	public void Successful(final String res)
	{
		try
		{
			String max_new = "";
			final JSONObject json = new JSONObject(res);
			final JSONArray users = json.getJSONArray("users");
			for (int q = 0; q < users.length(); q++)
			{
				final JSONObject user = users.getJSONObject(q);
				final HashMap<String, Object> map = new HashMap<>();
				map.put("pk", user.getString("pk"));
				map.put("username", user.getString("username"));
				map.put("full_name", user.getString("full_name"));
				map.put("profile_pic_url", user.getString("profile_pic_url"));
				Amar.hash_followings.add(map);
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
			this.loader.amar.Try_FOLLOWINGS = 0;
			if (!max_new.equals(""))
			{
				this.loader.amar.max_id_followings = max_new;
				new Thread(new Amar$FollowingsLoader(this.loader.amar, this.loader.userId)).start();
			}
			else
			{
				// Cleared so the retry callbacks treat the load as finished.
				this.loader.amar.max_id_followings = "";
				this.loader.amar.runOnUiThread(new Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable(this));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A page that cannot be read ends the load with the users loaded so far.
			this.loader.amar.runOnUiThread(new Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable(this));
		}
	}

	@Override
	public void Fail(final String res)
	{
		if (!this.loader.amar.max_id_followings.equals("") && this.loader.amar.Try_FOLLOWINGS++ < 2)
			new Thread(new Amar$FollowingsLoader(this.loader.amar, this.loader.userId)).start();
		else
			this.loader.amar.runOnUiThread(new Amar$FollowingsLoader$FollowingsCallback$FollowingsDoneRunnable(this));
	}

}
