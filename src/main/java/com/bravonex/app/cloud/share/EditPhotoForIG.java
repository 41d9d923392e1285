/*
 * Shows the image named by the "image_path" extra in a pinch-zoom view inside a square canvas,
 * lets the user toggle between default scale and a fit-to-screen zoom, then shares a snapshot of
 * that canvas. Sharing runs in three steps: SaveImageTask copies the canvas drawing cache on the
 * UI thread, writes it as a JPEG on a worker thread, and posts the resulting Uri to the handler,
 * which sends it with ACTION_SEND to a fixed package and closes the activity. Progress codes 1, 2
 * and 3 are set on shareInfo as the user changes zoom and are reported just before sending.
 */
package com.bravonex.app.cloud.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.infoc.gridplus.InfocLogger;
import com.bravonex.app.release.ParentActivity;
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.cloudlib.common.ShareConfig;
import com.bravonex.imagelib.storage.StoragePaths;
import com.bravonex.imagelib.util.BitmapRecycler;
import com.bravonex.imagelib.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class EditPhotoForIG extends ParentActivity 
{

	private Bitmap bitmap;
	/**
	 * Holds the snapshot being saved; the worker thread and onDestroy both pass it to the
	 * recycler.
	 */
	private Bitmap cachedBitmap;
	private String imagePath;
	private ShareInfo shareInfo;

	private PinchImageView pinchImage;
	private LinearLayout canvasLayout;
	private IconFontTextView scaleIcon;

	/**
	 * Message codes for the handler; only eventFit and eventSend start any work.
	 */
	private final int eventNone = 0;
	private final int eventExpand = 1;
	private final int eventFit = 2;
	private final int eventSend = 3;

	private boolean expanded = false;

	/**
	 * A Handler built with no looper argument binds to the creating thread's looper, so messages
	 * posted from the worker thread are handled on the UI thread.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case eventNone:
				break;
			case eventExpand:
				break;
			case eventFit:
				new Thread(new SaveImageTask()).start();
				break;
			case eventSend:
				shareToApp((Uri) msg.obj, "com.instagram.android");
				break;
			}
		}
	};

	private void shareToApp(Uri photoUri, String pkgName) 
	{
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareConfig.shareText + " ");
        // With a null package name the intent carries no package restriction.
        if (pkgName != null) 
        {
            shareIntent.setPackage(pkgName);
        }
        try 
        {
			// Progress 3 overrides any earlier value whenever the user pinched, so the report
			// records manual zoom over the toggle state.
			if (pinchImage.isManuallyZoomed()) 
			{
				shareInfo.setProgress(3);
			}
			InfocLogger.report((byte) 30, shareInfo);

            // If startActivity throws, for example because no activity handles the intent, the
            // catch logs it and the activity stays open.
            EditPhotoForIG.this.startActivity(shareIntent);
            EditPhotoForIG.this.finish();
        } 
        catch (Exception e) 
        {
            Log.e("ShareCard", "target " + pkgName, e);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try 
		{
			setContentView(R.layout.activity_edit_ig);

			pinchImage = (PinchImageView) findViewById(R.id.pic);
			scaleIcon = (IconFontTextView) findViewById(R.id.edit_ig_11);
			canvasLayout = (LinearLayout) findViewById(R.id.canvas_layout);
			// The drawing cache must be enabled here because SaveImageTask reads it when it is
			// constructed.
			canvasLayout.setDrawingCacheEnabled(true);
			canvasLayout.buildDrawingCache();

			// Setting the height to the screen width makes the canvas square.
			canvasLayout.getLayoutParams().height = DensityUtils.getScreenWidth(EditPhotoForIG.this);
			imagePath = getIntent().getStringExtra("image_path");
			shareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
			loadImage(imagePath);
			doBind();
		} 
		catch (java.lang.OutOfMemoryError e) 
		{
			// After an out-of-memory error only the layout is set again; no image is loaded and
			// doBind is not called.
			System.gc();
			System.gc();
			e.printStackTrace();

			setContentView(R.layout.activity_edit_ig);
		}
	}

	private void toggleExpand() 
	{
		expanded = !expanded;
		// Clearing the flag means only pinches made after this toggle count as manual zoom.
		pinchImage.setManuallyZoomed(false);
		if (expanded) 
		{
			fitToScreen();
			scaleIcon.setText(R.string.iconfont_scale);

		} 
		else 
		{
			pinchImage.resetScale();
			scaleIcon.setText(R.string.iconfont_expand);
			// Progress 1 records a return to the default scale.
			shareInfo.setProgress(1);
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		BitmapRecycler.recycle(bitmap);
		BitmapRecycler.recycle(cachedBitmap);
	}

	private void doBind() 
	{
		findViewById(R.id.edit_ig_cancel).setOnClickListener(clickListener);
		findViewById(R.id.edit_ig_11).setOnClickListener(clickListener);
		findViewById(R.id.edit_ig_share).setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (v.getId() == R.id.edit_ig_cancel) 
			{
				finish();

			} 
			else if (v.getId() == R.id.edit_ig_11) 
			{
				toggleExpand();

			} 
			else 
			{
				// Any other bound view, which is the share button, lands here; the task's
				// constructor runs on the UI thread.
				new Thread(new SaveImageTask()).start();
			}
		}
	};

	@Override
	public void onBackPressed() 
	{
		finish();
	}

	private boolean loadImage(String path) 
	{
		// Returns false for an empty path or a missing file; a file that fails to decode still
		// returns true with a null bitmap.
		if (TextUtils.isEmpty(path)) 
		{
			return false;
		}

		File imgPath = new File(path);
		if (!imgPath.exists()) 
		{
			return false;

		} 
		else 
		{
			bitmap = BitmapFactory.decodeFile(imgPath.getAbsolutePath());
			if (pinchImage != null) 
			{
				pinchImage.setImageBitmap(bitmap);
			}
			return true;
		}
	}

	// Saves the canvas drawing cache as a JPEG and posts the resulting Uri for sharing.
	public class SaveImageTask implements Runnable 
	{
		protected String savePath = "";
		private final Bitmap canvasBitmap;

		// Built on the UI thread; the copy keeps the layout's own drawing cache untouched.
		public SaveImageTask()
		{
			Bitmap cache = canvasLayout.getDrawingCache();
			// When the drawing cache is null, canvasBitmap is null too.
			canvasBitmap = cache != null ? cache.copy(Bitmap.Config.ARGB_8888, false) : null;
		}

		@Override
		public void run() 
		{
			savePath = StoragePaths.getSaveDirectory(EditPhotoForIG.this);
			Uri imgUri = null;
			String fileName = "Bizny_Ig" + Calendar.getInstance().getTimeInMillis() + ".jpg";

			try 
			{
				cachedBitmap = canvasBitmap;
				imgUri = BitmapUtils.saveBitmap(EditPhotoForIG.this, cachedBitmap, savePath, fileName, Bitmap.CompressFormat.JPEG);
				// The media scanner broadcast makes the new file visible to gallery apps.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
			} 
			catch (java.lang.OutOfMemoryError e) 
			{
				// On any caught failure the task returns without posting a message, so no share
				// happens; the finally block still runs.
				BitmapRecycler.recycle(cachedBitmap);
				System.gc();
				e.printStackTrace();
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return;
			} 
			finally 
			{
				BitmapRecycler.recycle(cachedBitmap);
				System.gc();
			}

			BitmapRecycler.recycle(cachedBitmap);
			// The Uri travels in obj, and the message targets the handler, so shareToApp runs on
			// the UI thread.
			Message msg = Message.obtain(handler, eventSend, 0, 0, imgUri);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Height divided by width; for example, 1080 wide by 1920 high gives about 1.78. Returns 0
	 * when no bitmap is loaded.
	 */
	private float getAspectRatio() 
	{
		float ratio = 0;

		if (bitmap == null) 
		{
			return ratio;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		ratio = ((float) h) / w;

		return ratio;
	}

	private void fitToScreen() 
	{
		float aspectRatio = getAspectRatio();

		// Only square or portrait images (ratio 1 or more) are zoomed; a landscape image leaves
		// the view and progress unchanged.
		if (aspectRatio >= 1) 
		{
			shareInfo.setProgress(2);
			pinchImage.resetScale();
			// The view stays invisible until the posted zoom has run and then becomes visible.
			pinchImage.setVisibility(View.INVISIBLE);

			pinchImage.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					pinchImage.zoomToFit(aspectRatio, DensityUtils.getScreenWidth(EditPhotoForIG.this), 
							DensityUtils.getScreenHeight(EditPhotoForIG.this));
					pinchImage.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
