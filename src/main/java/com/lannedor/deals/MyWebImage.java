/*
 * Holds one image URL and its downloaded bitmap, fetches the bitmap on a background AsyncTask, and
 * delivers it to the image views waiting for it. showOnViewImage draws a cached bitmap at once;
 * otherwise it starts a download and parks the view with a centered loading bitmap, storing the
 * view's scale type in its tag. When the task ends, finishGrab on the main thread either restores
 * each waiting view and fades the bitmap in, or retries. The current field ties each result to the
 * URL that was set when the download started.
 */
package com.lannedor.deals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class MyWebImage 
{
	String 					url;
	Bitmap 					image;
	/**
	 * True while a download runs; grabImage starts no new task while it is set.
	 */
	boolean 				loading;
	ArrayList<ImageView>    holdingImgViews;
	/**
	 * Retry count after failures, capped at 3, so one URL gets at most four attempts.
	 */
	int						downloadtimes;
	GrabImage				current;

	public MyWebImage()
	{
		loading = false;
		holdingImgViews = new ArrayList<ImageView>();
		downloadtimes = 0;
	}

	public void setUrl(String aurl)
	{
		// The URL comparison ignores case, and only a real change drops the cached bitmap, resets
		// the retry count and lets a download of the new URL start.
		if(url==null || !url.equalsIgnoreCase(aurl))
		{
			image = null;
			url = aurl;
			downloadtimes = 0;
			loading = false;
			current = null;
		}
	}

	/**
	 * Only the bitmap is dropped; the URL and retry count stay, so the next showOnViewImage
	 * downloads again.
	 */
	public void clear()
	{
		image = null;
	}

	public void removeLodingImageView(ImageView imageview)
	{
		if(!loading)
			return;

		if(holdingImgViews.contains(imageview))
		{
			// FIT_XY is set here rather than the scale type saved in the view's tag.
			imageview.setScaleType(ScaleType.FIT_XY);
			holdingImgViews.remove(imageview);
		}
	}


	public void showOnViewImage(ImageView imageview)
	{
		if(image!= null)
		{
			imageview.setScaleType(ScaleType.FIT_XY);
			imageview.setImageBitmap(image);
		}
		else if( grabImage() )
		{
			// The original scale type is kept in the tag so finishGrab can restore it.
			imageview.setTag(imageview.getScaleType());
			imageview.setScaleType(ScaleType.CENTER);
			imageview.setImageBitmap(ADAHandler.loadingBitmap);
			// grabImage also returns true while a download is already running, so a second view
			// joins the waiting list without another request; with a null URL the view is left
			// untouched.
			holdingImgViews.add(imageview);
		}
	}

	public boolean grabImage()
	{
		if(url!=null && !loading)
		{
			loading = true;
			GrabImage						grab;
			current = grab = new GrabImage(url);
			try
			{
				grab.execute( new Void[0] );
			}
			catch(Exception e)
			{
				// A failed execute clears loading so grabImage returns false.
				loading = false;
			}


		}

		return loading;
	}

	public void finishGrab(GrabImage grab)
	{
		// A download of a URL that setUrl has replaced since is dropped.
		if(grab != current)
			return;
		loading = false;
		if(grab.Error!=null || grab.bitmap==null)
		{
			// Example: after the first failure downloadtimes goes from 0 to 1 and a retry starts;
			// after the fourth failure it is 3, and the waiting views are released still showing
			// the loading bitmap.
			if(downloadtimes<3)
			{
				downloadtimes++;
				if( !grabImage() )
					holdingImgViews.clear();
			}
			else
				holdingImgViews.clear();

		}
		else
		{
			image = grab.bitmap;
			for(ImageView imageview: holdingImgViews)
			{

				try{
				// Falls back to FIT_XY when the tag cannot be cast to a scale type.
				imageview.setScaleType((ScaleType)imageview.getTag());
				}catch(Exception e)
				{
					imageview.setScaleType(ScaleType.FIT_XY);
				}
				imageview.setImageBitmap(image);

				Animation fadeInAnimation = AnimationUtils.loadAnimation(ADAapp.getcontext(), R.anim.fade_show);
				imageview.startAnimation(fadeInAnimation); 
			}

			holdingImgViews.clear();
		}
	}

	class GrabImage extends AsyncTask<Void, Void, Void>
	{
		public Bitmap 					bitmap;
		String							url;
		String							Error;

		//constructor
		public GrabImage(String img_url)
		{
			Error = null;
			url = img_url;
		}

		protected Void doInBackground(Void... unused)
		{
			getImageData();
			return null;
		}

		private void getImageData()
		{
			try
			{

				// Relative paths are prefixed with the site's base address.
				if(!url.startsWith("http"))
					url = "https://www.shopnest.example/" + url;

				URL u = new URL(url);

				// The default hostname verifier is static, so setting it here applies to every
				// later HTTPS connection in the process.
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostNameVerifier(u.getHost()));     
				HttpURLConnection conn = (HttpURLConnection)u.openConnection();		
				conn.setRequestMethod("GET");
				conn.connect();

				InputStream in = conn.getInputStream();
				try
				{
					bitmap = BitmapFactory.decodeStream(in);
					// A stream that fails to decode gives null, so this call throws and the outer
					// catch records the error.
					bitmap.setDensity(0);
				}
				catch(OutOfMemoryError e)
				{
					// Setting Error makes finishGrab treat the download as failed and retry.
					Error = e.getMessage();
					ADAHandler.getInstance().freeMemory();
					ADAHandler.Log("out memory image="+url+" error="+e, true);
				}
				finally
				{
					in.close();
					conn.disconnect();
				}

			} 
			catch (Exception e) 
			{
				Error = e.getMessage();
				ADAHandler.Log("download image="+url+" error="+e, true);
			}
		}

		@Override
		protected void onPostExecute(Void res)
		{
			// onPostExecute runs on the main thread, so finishGrab can touch views.
			finishGrab(this);
		}
	}



}
