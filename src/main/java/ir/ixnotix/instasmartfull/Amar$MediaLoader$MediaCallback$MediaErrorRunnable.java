/*
 * Runs on the UI thread when a media request reports Error. It writes an error text into the likes
 * and comments rows, in English or the other language depending on Application.isEnglish, and
 * leaves the progress views as they are.
 */
package ir.ixnotix.instasmartfull;

class Amar$MediaLoader$MediaCallback$MediaErrorRunnable implements Runnable
{
	final Amar$MediaLoader$MediaCallback callback;

	Amar$MediaLoader$MediaCallback$MediaErrorRunnable(final Amar$MediaLoader$MediaCallback mediaCallback)
	{
		callback = mediaCallback;
	}

	public void run()
	{
		if (Application.isEnglish())
		{
			callback.loader.amar.amar_likes_row.setText("Error !");
			callback.loader.amar.amar_comments_row.setText("Error !");
		}
		else
		{
			callback.loader.amar.amar_likes_row.setText("خطا !");
			callback.loader.amar.amar_comments_row.setText("خطا !");
		}
	}
}
