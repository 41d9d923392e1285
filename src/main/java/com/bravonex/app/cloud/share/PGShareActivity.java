/*
 * Activity whose back key leads to one of two image-picker screens, chosen by comparing
 * returnTarget with their class names, and then finishes.
 */
package com.bravonex.app.cloud.share;

import android.content.Intent;
import android.view.KeyEvent;

import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.app.release.ParentActivity;

public class PGShareActivity extends ParentActivity
{
	private String returnTarget;
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if ("ImageSelector".equals(returnTarget))
			{
				startActivity(new Intent(this, ImageSelector.class));
				finish();
				return true;
				
			}
			else if ("ImageSelectorWithLayout".equals(returnTarget))
			{
				startActivity(new Intent(this, ImageSelectorWithLayout.class));
				finish();
				return true;
			}
		}
		// When returnTarget matches neither name, including when it is null, the back key gets
		// default handling.
		return super.onKeyDown(keyCode, event);
	}
}
