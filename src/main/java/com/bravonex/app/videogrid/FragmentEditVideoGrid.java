/*
 * Shows the video editing menu inside PhotoGridActivity and turns each button press into a change
 * on the activity's GridVideoView or on the activity's swap state. onAttach stores the host,
 * initViews wires the buttons and sets the fit and sound labels, and onClick handles each press.
 * Each handled press sends its code (901 to 906) to three reporters. reportVisibleItems sends a
 * "show" event once per visible menu child, keyed by child index. It runs on resume, after the
 * first layout and on every scroll, and reportedItems is shared by all three.
 */
package com.bravonex.app.videogrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravonex.app.R;
import com.bravonex.app.infoc.editor.EditClickReport;
import com.bravonex.app.infoc.gridplus.EditClickEvent;
import com.bravonex.app.infoc.report.InfocAReporter;
import com.bravonex.app.release.FragmentBottomMain;
import com.bravonex.app.release.GridVideoView;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.release.PhotoGridActivity;
import com.bravonex.app.videoedit.VideoEditTrimActivity;
import com.bravonex.baselib.common.CommonBaseFragment;
import com.bravonex.baselib.view.IconFontTextView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Video 专属编辑菜单
 */
public class FragmentEditVideoGrid extends CommonBaseFragment implements View.OnClickListener {

    private PhotoGridActivity activity;
    private TextView swapTipView;
    private LinearLayout editPanel;
    private IconFontTextView fitIcon;
    private IconFontTextView soundIcon;
    private TextView soundText;
    private View deleteLayout;
    private View swapLayout;

    // 已上报的子项位置
    private final Set<Integer> reportedItems = new HashSet<>();
    /**
     * Scratch rectangle reused by reportVisibleItems for every child, so no Rect is created per
     * check.
     */
    private Rect hitRect = new Rect();
    // 静态内部类持有弱引用
    private ScrollChangeListener scrollListener = new ScrollChangeListener(this);

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException for any other host; initViews and every click handler
        // read this field, and the fragment lifecycle runs onAttach before onCreateView.
        this.activity = (PhotoGridActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.video_grid_edit_panel, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重置上报状态
        reportedItems.clear();
        // Clearing first means every return to the foreground reports each visible item again; the
        // global layout listener covers the first show, before children have been laid out.
        reportVisibleItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除滑动监听
        if (editPanel != null && editPanel.getViewTreeObserver() != null) {
            // Unregisters the listener added in initViews.
            editPanel.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    private void initViews(View view) {
        ImageView btnHide = (ImageView) view.findViewById(R.id.btn_hide_video_grid_edit);
        editPanel = (LinearLayout) view.findViewById(R.id.video_grid_edit);
        swapTipView = (TextView) view.findViewById(R.id.video_swap_tip);

        View trimLayout = view.findViewById(R.id.trim_layout);
        swapLayout = view.findViewById(R.id.swap_layout);
        View fitLayout = view.findViewById(R.id.fit_layout);
        View soundLayout = view.findViewById(R.id.sound_layout);
        deleteLayout = view.findViewById(R.id.delete_layout);
        View rotateLayout = view.findViewById(R.id.rotate_layout);

        fitIcon = (IconFontTextView) view.findViewById(R.id.fit_icon);
        soundIcon = (IconFontTextView) view.findViewById(R.id.sound_icon);
        soundText = (TextView) view.findViewById(R.id.sound_text);

        btnHide.setOnClickListener(this);
        trimLayout.setOnClickListener(this);
        swapLayout.setOnClickListener(this);
        fitLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);

        // 设置初始状态
        GridVideoView gvv = activity.getGridVideoView();
        // With no video view yet, the icons keep their layout defaults until updateState is
        // called.
        if (gvv != null) {
            setFitIconState(gvv.getFitMode());
            setSoundState(gvv.isMuted());
        }

        // 单个 video 清单：隐藏删除按钮
        hideDeleteIfSingle();
        // Both checks read ImageContainer only here, when the view is built, so later changes to
        // the clip list do not re-run them.
        hideSwapIfSingle();

        // 注册滚动监听实现动态上报
        editPanel.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        
        // 初始布局完成后上报可见项
        editPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before the first layout pass the children have no size, so visibility can only
                // be judged here; the listener then removes itself so it runs once.
                reportVisibleItems();
                // 布局完成后移除
                if (editPanel != null) {
                    // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        editPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        editPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        GridVideoView gvv = activity.getGridVideoView();
        // Without a video view every press is ignored, the hide button included.
        if (gvv == null) 
        {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_hide_video_grid_edit:
                toggleEditPanel();
                break;
            case R.id.trim_layout: {
                Intent intent = new Intent(getActivity(), VideoEditTrimActivity.class);
                intent.putExtra("entry", "video_grid_trim");
                // The trim screen gets the video path and frameCount under "image_index".
                // prepareToLeave runs before the new activity starts and the host finishes, so
                // this fragment closes with it.
                intent.putExtra("image_path", gvv.videoPath);
                intent.putExtra("image_index", gvv.frameCount);
                activity.prepareToLeave(true, false);
                startActivity(intent);
                activity.finish();
                // Every handled press reports its code to the same three reporters. The codes
                // match getInfocId, so click and show events for one button share a code.
                EditClickEvent.reportEditResult(901);
                InfocAReporter.reportClick(901);
                com.bravonex.app.infoc.editor.EditClickReport.reportEditSave(901);
                break;
            }
            case R.id.swap_layout:
                // Both flags are set and the panel is swapped for the tip; exitSwapMode or the
                // hide button undoes all four changes.
                activity.swapPending = true;
                activity.swapMode = true;
                editPanel.setVisibility(View.GONE);
                swapTipView.setVisibility(View.VISIBLE);
                EditClickEvent.reportEditResult(902);
                InfocAReporter.reportClick(902);
                com.bravonex.app.infoc.editor.EditClickReport.reportEditSave(902);
                break;
            case R.id.fit_layout: {
                boolean fit = gvv.getFitMode();
                // Grid mode 2 counts as single: the fit mode is left as it is, but the press is
                // still reported.
                boolean isSingle = ImageContainer.getInstance().getGridMode() == 2;
                if (isSingle) fit = true;
                if (!isSingle) {
                    // Flips the fit mode, redraws the current bitmap with it and sets the icon to
                    // match the new mode.
                    if (fit) {
                        gvv.setFitMode(false);
                        gvv.showBitmap(gvv.bitmap, true);
                        setFitIconState(false);
                    } else {
                        gvv.setFitMode(true);
                        gvv.showBitmap(gvv.bitmap, true);
                        setFitIconState(true);
                    }
                }
                EditClickEvent.reportEditResult(903);
                InfocAReporter.reportClick(903);
                com.bravonex.app.infoc.editor.EditClickReport.reportEditSave(903);
                break;
            }
            case R.id.sound_layout: {
                // The label is set for the opposite of the current mute flag. setSoundState only
                // changes views, so setVolume still gets the flag as it was before the press.
                setSoundState(!gvv.isMuted());
                gvv.setVolume(gvv.isMuted());
                EditClickEvent.reportEditResult(904);
                InfocAReporter.reportClick(904);
                com.bravonex.app.infoc.editor.EditClickReport.reportEditSave(904);
                break;
            }
            case R.id.rotate_layout:
                // Each press adds another 90 to the rotation.
                gvv.addRotation(90);
                EditClickEvent.reportEditResult(906);
                InfocAReporter.reportClick(906);
                com.bravonex.app.infoc.editor.EditClickReport.reportEditSave(906);
                break;
            case R.id.delete_layout: {
                // Only the positive button acts; the report below fires as soon as the dialog is
                // shown, whatever the answer.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.free_delete_item));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null) {
                            // selectedPosition is reduced by one, so a selectedPosition of 3
                            // removes index 2.
                            activity.removeImage(activity.selectedPosition - 1);
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
                EditClickEvent.reportEditResult(905);
                InfocAReporter.reportClick(905);
                EditClickReport.reportEditSave(905);
                break;
            }
        }
    }

    /**
     * 根据 GridVideoView 刷新 Fit 和音量状态
     */
    public void updateState(GridVideoView gvv) {
        // gvv must be non-null, since both getters are called on it directly.
        setFitIconState(gvv.getFitMode());
        setSoundState(gvv.isMuted());
    }

    /**
     * Fit 模式图标切换
     */
    public void setFitIconState(boolean fill) {
        // true shows the expand glyph and false the scale glyph; getResources() needs the fragment
        // attached.
        if (fill) {
            fitIcon.setText(getResources().getString(R.string.iconfont_expand));
        } else {
            fitIcon.setText(getResources().getString(R.string.iconfont_scale));
        }
    }

    /**
     * 音量状态更新
     */
    public void setSoundState(boolean muted) {
        // A muted view gets the "on" icon and label, an unmuted one the "off" pair.
        if (muted) {
            soundIcon.setText(getResources().getString(R.string.iconfont_volume_on));
            soundText.setText(getResources().getString(R.string.video_grid_volume_on));
        } else {
            soundIcon.setText(getResources().getString(R.string.iconfont_volume_off));
            soundText.setText(getResources().getString(R.string.video_grid_volume_off));
        }
    }

    /**
     * 退出交换模式，恢复编辑面板
     */
    public boolean exitSwapMode() {
        // Returns true only when swap mode was showing and has just been undone, so a caller can
        // tell whether the call had any effect; otherwise nothing changes.
        if (swapTipView.getVisibility() == View.VISIBLE) {
            swapTipView.setVisibility(View.GONE);
            editPanel.setVisibility(View.VISIBLE);
            activity.swapPending = false;
            activity.swapMode = false;
            return true;
        }
        return false;
    }

    public void resetPhotoGrid() {
        // Skipped when the host is missing or already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.switchEditMode(0, false);
        }
    }

    /**
     * 交换模式下退出交换模式，否则关闭编辑面板并回到主菜单
     */
    private void toggleEditPanel() {
        // Decides by the activity's swapMode flag rather than the tip's visibility, and resets the
        // same state as exitSwapMode.
        if (activity.swapMode) {
            activity.swapPending = false;
            activity.swapMode = false;
            editPanel.setVisibility(View.VISIBLE);
            swapTipView.setVisibility(View.GONE);
        } else {
            // Outside swap mode this leaves video editing: edit mode 0 is set first, then the
            // bottom container gets the main menu.
            resetPhotoGrid();
            showBottomMain();
        }
    }

    /**
     * 显示 FragmentBottomMain
     */
    private void showBottomMain() {
        if (activity == null || activity.isFinishing()) return;

        FragmentBottomMain fragment = new FragmentBottomMain();
        // The new fragment replaces whatever is in fragment_bottom under the tag
        // "FragmentBottomMain"; updateBottomMenu(2, 0) then refreshes the bottom menu.
        activity.replaceFragment(R.id.fragment_bottom, fragment, "FragmentBottomMain");

        activity.updateBottomMenu(2, 0);
    }

    /**
     * 单个 video 清单隐藏 Delete 按钮
     */
    private void hideDeleteIfSingle() {
        ImageInfo[] arrayOfImageItem = ImageContainer.getInstance().getImages();
        int videoCount = ImageContainer.getInstance().getVideoCount();
        // One item with a video count of 1 hides Delete; one photo with a count of 0 keeps it. An
        // empty array with a count of 0 also hides it.
        boolean isSingleClip = arrayOfImageItem != null && arrayOfImageItem.length <= 1;
        boolean allVideo = arrayOfImageItem != null && arrayOfImageItem.length == videoCount;
        if (isSingleClip && allVideo && deleteLayout != null) {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    private void hideSwapIfSingle() {
        ImageInfo[] arrayOfImageItem = ImageContainer.getInstance().getImages();
        int videoCount = ImageContainer.getInstance().getVideoCount();
        // The same condition as for Delete: fewer than two items, all of them counted as video.
        boolean isSingleVideo = arrayOfImageItem != null && arrayOfImageItem.length < 2 && arrayOfImageItem.length == videoCount;
        if(isSingleVideo){
            if(null != this.swapLayout)
                this.swapLayout.setVisibility(View.GONE);
        }
    }

    // 上报可见项，每项只上报一次
    private void reportVisibleItems() {
        if (editPanel == null) {
            return;
        }
        
        // An index is stored only when its child maps to a code, so children with no code are
        // checked again on every call until onResume clears the set.
        for (int i = 0; i < editPanel.getChildCount(); i++) {
            // 已上报的项直接跳过
            if (reportedItems.contains(i)) {
                continue;
            }

            View child = editPanel.getChildAt(i);

            // getLocalVisibleRect refills hitRect with the child's visible part in its own
            // coordinates and returns true when any part is on screen.
            child.getHitRect(hitRect);
            if (child.getLocalVisibleRect(hitRect)) {
                int infocId = getInfocId(child);
                // The code is paired with the three show reporters; recording the index first
                // keeps later scrolls from repeating it.
                if (infocId != -1) {
                    reportedItems.add(i);
                    EditClickEvent.reportEditStep(infocId);
                    InfocAReporter.reportShow(infocId);
                    EditClickReport.reportEditMenu(infocId);
                }
            }
        }
    }

    private int getInfocId(View view) {
        if (view == null) {
            return -1;
        }

        // Same codes as onClick; any other child yields -1 and is never reported.
        switch (view.getId()) {
            case R.id.trim_layout:
                return 901;
            case R.id.swap_layout:
                return 902;
            case R.id.fit_layout:
                return 903;
            case R.id.sound_layout:
                return 904;
            case R.id.rotate_layout:
                return 906;
            case R.id.delete_layout:
                return 905;
            default:
                return -1;
        }
    }

    /**
     * 静态内部类持有弱引用，滚动时上报新露出的可见项
     */
    private static class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
        private WeakReference<FragmentEditVideoGrid> fragmentRef;

        public ScrollChangeListener(FragmentEditVideoGrid fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollChanged() {
            // Once the fragment has been collected, scroll events do nothing.
            FragmentEditVideoGrid fragment = fragmentRef.get();
            if (fragment == null) return; // 防止空指针
            fragment.reportVisibleItems();
        }
    }
}
