/*
 * Handles each posts page. Successful turns every item into a map of string fields and appends it
 * to Amar.hash_medias. It then either stores next_max_id and requests the next page through
 * getUserMedias, or clears the cursor, posts the done step and starts HesabMedia. Error, Exception
 * and Fail post an error text to the likes and comments rows and end the load without a retry. An
 * item missing a required field, such as its images, code or like_count, aborts the rest of the
 * page: earlier items stay in the list, and neither a next request nor a done step follows.
 */
package ir.ixnotix.instasmartfull;

import android.util.Log;

import io.nivad.iab.Instagram.ResAPI;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class Amar$MediaLoader$MediaCallback implements ResAPI
{
	final Amar$MediaLoader loader;

	Amar$MediaLoader$MediaCallback(Amar$MediaLoader mediaLoader)
	{
		loader = mediaLoader;
	}

	@Override
	public void Error()
	{
		// The load ends here, and no done step runs, so the progress views stay visible.
		loader.amar.runOnUiThread(new Amar$MediaLoader$MediaCallback$MediaErrorRunnable(this));
	}

	@Override
	public void Exception()
	{
		loader.amar.runOnUiThread(new Amar$MediaLoader$MediaCallback$MediaExceptionRunnable(this));
	}

	@Override
	public void Successful(final String res)
	{
		Log.i("asdqwgqesahbd", res);
		try
		{

			// A reply without an items array throws into the outer catch and is only printed;
			// nothing is added and the load stops.
			final JSONObject jsonObject = new JSONObject(res);
			final JSONArray array = jsonObject.getJSONArray("items");
			for (int i = 0; i < array.length(); i++)
			{
				final JSONObject jObj = array.getJSONObject(i);
				final HashMap<String, Object> map = new HashMap<>();
				map.put("__typename", jObj.getString("media_type"));
				map.put("id", jObj.getString("pk"));
				// media_type 8 is a carousel; its first item provides the images
				if (jObj.getString("media_type").equals("8"))
				{
					try
					{
						// image_versions2 is read as text and then parsed again into an object.
						final JSONArray jsonArray = jObj.getJSONArray("carousel_media");
						final JSONObject slide = jsonArray.getJSONObject(0);
						final JSONObject images = new JSONObject(slide.getString("image_versions2"));
						final JSONArray candidates = images.getJSONArray("candidates");
						// The thumbnail prefers candidates[1] and falls back to candidates[0] when
						// index 1 is missing or unreadable; if both fail, the rethrow ends the
						// whole page.
						map.put("thumbnail_src", candidates.getJSONObject(1).getString("url"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							final JSONArray jsonArray = jObj.getJSONArray("carousel_media");
							final JSONObject slide = jsonArray.getJSONObject(0);
							final JSONObject images = new JSONObject(slide.getString("image_versions2"));
							final JSONArray candidates = images.getJSONArray("candidates");
							map.put("thumbnail_src", candidates.getJSONObject(0).getString("url"));
						}
						catch (Exception e2)
						{
							throw e2;
						}
					}
					try
					{
						final JSONArray jsonArray = jObj.getJSONArray("carousel_media");
						final JSONObject slide = jsonArray.getJSONObject(0);
						final JSONObject images = new JSONObject(slide.getString("image_versions2"));
						final JSONArray candidates = images.getJSONArray("candidates");
						// display_src uses candidates[0] of the same first slide, the one the
						// fallback thumbnail uses.
						map.put("display_src", candidates.getJSONObject(0).getString("url"));
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				else
				{
					try
					{
						final JSONObject images = new JSONObject(jObj.getString("image_versions2"));
						final JSONArray candidates = images.getJSONArray("candidates");
						map.put("thumbnail_src", candidates.getJSONObject(1).getString("url"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						try
						{
							final JSONObject images = new JSONObject(jObj.getString("image_versions2"));
							final JSONArray candidates = images.getJSONArray("candidates");
							map.put("thumbnail_src", candidates.getJSONObject(0).getString("url"));
						}
						catch (Exception e2)
						{
							throw e2;
						}
					}
					try
					{
						final JSONObject images = new JSONObject(jObj.getString("image_versions2"));
						final JSONArray candidates = images.getJSONArray("candidates");
						map.put("display_src", candidates.getJSONObject(0).getString("url"));
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				try
				{
					map.put("code", jObj.getString("code"));
					try
					{
						// A missing comment_count becomes "0", so the Integer.parseInt in
						// HesabMedia still gets a number for this key.
						map.put("comments", jObj.getString("comment_count"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						map.put("comments", "0");
					}
					// like_count has no default: an item without it aborts the page.
					map.put("likes", jObj.getString("like_count"));
					// getString returns a JSON null as the text "null", which this check treats
					// like having no caption. A caption object without text puts no caption key at
					// all.
					if ((jObj.getString("caption") != null) && (!jObj.getString("caption").equals("")) && (!jObj.getString("caption").equals("null")))
					{
						final JSONObject jCaption = new JSONObject(jObj.getString("caption"));
						try
						{
							map.put("caption", jCaption.getString("text"));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
						map.put("caption", "");
					try
					{
						// A missing view_count leaves video_views empty.
						map.put("video_views", jObj.getString("view_count"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						map.put("video_views", "");
					}
					Amar.hash_medias.add(map);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			try
			{
				String max_new = "";
				try
				{
					// getString throws when next_max_id is absent; the catch then leaves max_new
					// empty, which makes this page the last one. Example: "abc" sets the cursor to
					// abc and sends another request, while an absent key leads to the done step.
					if ((!jsonObject.getString("next_max_id").equals("null")) && (jsonObject.getString("next_max_id") != null) && (!jsonObject.getString("next_max_id").equals("")))
						max_new = jsonObject.getString("next_max_id");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (!max_new.equals(""))
				{
					loader.amar.max_id_medias = jsonObject.getString("next_max_id");
					loader.amar.getUserMedias(loader.userId);
				}
				else
				{
					loader.amar.max_id_medias = "";
					this.loader.amar.runOnUiThread(new Amar$MediaLoader$MediaCallback$MediaDoneRunnable(this));
					// Runs only after every page has been appended to hash_medias; HesabMedia does
					// its summing on its own thread.
					loader.amar.HesabMedia();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void Fail(String s)
	{
		Log.i("asdqwgqesahbd", s);
		// Like Error and Exception, this ends the load with no retry and no done step.
		this.loader.amar.runOnUiThread(new Amar$MediaLoader$MediaCallback$MediaFailRunnable(this));
	}
}
