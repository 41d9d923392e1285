/*
 * A compound view for one video quality option. Each constructor funnels into init, which inflates
 * the layout into this frame and applies an optional background and label from XML attributes.
 * After that, setState switches the look among three numbered states. The state is stored as
 * given, so getState returns it even when setState matched no case.
 */
package com.bravonex.app.points.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravonex.app.R;

public class VideoQualityStateButton extends FrameLayout {
  public VideoQualityStateButton(Context context) {
    this(context, null, 0);
  }

  public VideoQualityStateButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoQualityStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private RelativeLayout mainLayout;
  private ImageView selectImage;
  private TextView qualityText;
  private TextView premiumText;

  private int state;

  private void init(Context context, AttributeSet attrs) {
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    // attachToRoot true adds the inflated layout as this FrameLayout's child, which is why the
    // findViewById calls below find its parts.
    mInflater.inflate(R.layout.video_quality_btn, this, true);

    mainLayout = findViewById(R.id.quality_main_layout);
    selectImage = findViewById(R.id.quality_select_img);
    qualityText = findViewById(R.id.quality_text);
    premiumText = findViewById(R.id.premium_text);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoQualityButton);
    // Attributes are read by index: 0 is the background resource, falling back to transparent, and
    // 1 is the label text, where 0 means none and the layout's own text stays.
    int bg = a.getResourceId(0, android.R.color.transparent);
    int text = a.getResourceId(1, 0);
    // The TypedArray goes back for reuse here, so every attribute read must come before this line.
    a.recycle();

    if (mainLayout != null) {
      mainLayout.setBackgroundResource(bg);
    }

    if (qualityText != null && text != 0) {
      qualityText.setText(text);
    }
  }

  public int getState() {
    return state;
  }

  public void setState(int s) {
    state = s;
    // Only 1, 2 and 3 change the views: 2 shows the select image and aqua text, 3 shows plain dark
    // grey text, and 1 shows pale text with the premium label. Any other value changes nothing
    // visible.
    switch (state) {
      case 2:
        mainLayout.setBackgroundResource(R.drawable.bg_choose_videogrid_quality);
        selectImage.setVisibility(View.VISIBLE);
        qualityText.setTextColor(getResources().getColor(R.color.pg_aqua_500));
        premiumText.setVisibility(View.GONE);
        break;
      case 3:
        mainLayout.setBackgroundResource(R.drawable.bg_enable_videogrid_quality);
        selectImage.setVisibility(View.GONE);
        qualityText.setTextColor(getResources().getColor(R.color.pg_grey_900));
        premiumText.setVisibility(View.GONE);
        break;
      case 1:
        mainLayout.setBackgroundResource(R.drawable.bg_disable_videogrid_quality);
        selectImage.setVisibility(View.GONE);
        qualityText.setTextColor(getResources().getColor(R.color.pg_grey_100_1));
        premiumText.setVisibility(View.VISIBLE);
        break;
    }
  }
}
