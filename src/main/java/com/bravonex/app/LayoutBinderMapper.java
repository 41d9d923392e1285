/*
 * Creates data-binding objects for the 21 layouts listed here, and also lists three other mappers.
 * LAYOUT_IDS turns an R.layout id into a slot number from 1 to 21. The view overload switches on
 * that slot, checks the root view's tag against the expected "layout/<name>_0" string, and builds
 * the matching binding from the component and view. LayoutTagMap goes the other way, from tag
 * string to R.layout id, for the String overload. The two tables and the switch must be kept in
 * step: each layout needs a tag entry, a slot and a case.
 */
package com.bravonex.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.f;

import com.bravonex.app.databinding.ActivityMainProcessDialogBinding;
import com.bravonex.app.databinding.CloudlibNativeBannerAdmobAdLightBinding;
import com.bravonex.app.databinding.CloudlibNativeBannerAdmobAdLightLargeBinding;
import com.bravonex.app.databinding.CloudlibNativeBannerLightBinding;
import com.bravonex.app.databinding.CloudlibNativeBannerLightLargeBinding;
import com.bravonex.app.databinding.EntrySplashBinding;
import com.bravonex.app.databinding.FragmentTextEditBinding;
import com.bravonex.app.databinding.FragmentTextEditNewBinding;
import com.bravonex.app.databinding.FragmentVideoEditTrimmerBinding2;
import com.bravonex.app.databinding.FragmentVideoPopupBgmBinding;
import com.bravonex.app.databinding.ImageeditProgressbarBinding;
import com.bravonex.app.databinding.MainBinding;
import com.bravonex.app.databinding.NativeAdSplashOuterViewBinding;
import com.bravonex.app.databinding.NativeAdSplashViewBinding;
import com.bravonex.app.databinding.ProgressbarBinding;
import com.bravonex.app.databinding.ResultPageAdCardLayoutBinding;
import com.bravonex.app.databinding.SaveDialogAdViewLayoutBinding;
import com.bravonex.app.databinding.VideoEditActivityBinding2;
import com.bravonex.app.databinding.VideoEditFirstLevelItemBinding;
import com.bravonex.app.databinding.VideoEditTimeLineFragmentBinding;
import com.bravonex.app.databinding.VideoThumbItemBinding2;
import com.bravonex.baselib.BaselibBinderMapper;
import com.bravonex.cloudlib.CloudlibBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LayoutBinderMapper extends androidx.databinding.d_2 {

    /**
     * Maps R.layout id to slot 1–21. SparseIntArray.get returns 0 for a missing key, so 0 means
     * the id is not in this table and slot numbers must stay above 0.
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(21);

    /**
     * This nested holder's static block runs only when the class is first used. The tag map is
     * therefore built on the first lookup by tag, not when the outer class loads.
     */
    private static class LayoutTagMap {
        /**
         * Keys are the tag strings carried by root views: the layout name with the prefix
         * "layout/" and the suffix "_0". Values are the R.layout ids. The capacity of 21 matches
         * the entry count.
         */
        static final HashMap<String, Integer> TAG_TO_LAYOUT = new HashMap<String, Integer>(21);
        static {
            // Each key must equal, character for character, the string that the matching switch
            // case compares against. Otherwise the two lookups disagree about the same layout.
            TAG_TO_LAYOUT.put("layout/activity_main_process_dialog_0", R.layout.activity_main_process_dialog);
            TAG_TO_LAYOUT.put("layout/cloudlib_native_banner_admob_ad_light_0", R.layout.cloudlib_native_banner_admob_ad_light);
            TAG_TO_LAYOUT.put("layout/cloudlib_native_banner_admob_ad_light_large_0", R.layout.cloudlib_native_banner_admob_ad_light_large);
            TAG_TO_LAYOUT.put("layout/cloudlib_native_banner_light_0", R.layout.cloudlib_native_banner_light);
            TAG_TO_LAYOUT.put("layout/cloudlib_native_banner_light_large_0", R.layout.cloudlib_native_banner_light_large);
            TAG_TO_LAYOUT.put("layout/entry_splash_0", R.layout.entry_splash);
            TAG_TO_LAYOUT.put("layout/fragment_text_edit_0", R.layout.fragment_text_edit);
            TAG_TO_LAYOUT.put("layout/fragment_text_edit_new_0", R.layout.fragment_text_edit_new);
            TAG_TO_LAYOUT.put("layout/fragment_video_edit_trimmer_0", R.layout.fragment_video_edit_trimmer);
            TAG_TO_LAYOUT.put("layout/fragment_video_popup_bgm_0", R.layout.fragment_video_popup_bgm);
            TAG_TO_LAYOUT.put("layout/imageedit_progressbar_0", R.layout.imageedit_progressbar);
            TAG_TO_LAYOUT.put("layout/main_0", R.layout.main);
            TAG_TO_LAYOUT.put("layout/native_ad_splash_outer_view_0", R.layout.native_ad_splash_outer_view);
            TAG_TO_LAYOUT.put("layout/native_ad_splash_view_0", R.layout.native_ad_splash_view);
            TAG_TO_LAYOUT.put("layout/progressbar_0", R.layout.progressbar);
            TAG_TO_LAYOUT.put("layout/result_page_ad_card_layout_0", R.layout.result_page_ad_card_layout);
            TAG_TO_LAYOUT.put("layout/save_dialog_ad_view_layout_0", R.layout.save_dialog_ad_view_layout);
            TAG_TO_LAYOUT.put("layout/video_edit_activity_0", R.layout.video_edit_activity);
            TAG_TO_LAYOUT.put("layout/video_edit_first_level_item_0", R.layout.video_edit_first_level_item);
            TAG_TO_LAYOUT.put("layout/video_edit_time_line_fragment_0", R.layout.video_edit_time_line_fragment);
            TAG_TO_LAYOUT.put("layout/video_thumb_item_0", R.layout.video_thumb_item);
        }
    }
    static {
        // Slot numbers must match the case labels in the switch below. For example,
        // R.layout.entry_splash maps to 6, and case 6 builds EntrySplashBinding.
        LAYOUT_IDS.put(R.layout.activity_main_process_dialog, 1);
        LAYOUT_IDS.put(R.layout.cloudlib_native_banner_admob_ad_light, 2);
        LAYOUT_IDS.put(R.layout.cloudlib_native_banner_admob_ad_light_large, 3);
        LAYOUT_IDS.put(R.layout.cloudlib_native_banner_light, 4);
        LAYOUT_IDS.put(R.layout.cloudlib_native_banner_light_large, 5);
        LAYOUT_IDS.put(R.layout.entry_splash, 6);
        LAYOUT_IDS.put(R.layout.fragment_text_edit, 7);
        LAYOUT_IDS.put(R.layout.fragment_text_edit_new, 8);
        LAYOUT_IDS.put(R.layout.fragment_video_edit_trimmer, 9);
        LAYOUT_IDS.put(R.layout.fragment_video_popup_bgm, 10);
        LAYOUT_IDS.put(R.layout.imageedit_progressbar, 11);
        LAYOUT_IDS.put(R.layout.main, 12);
        LAYOUT_IDS.put(R.layout.native_ad_splash_outer_view, 13);
        LAYOUT_IDS.put(R.layout.native_ad_splash_view, 14);
        LAYOUT_IDS.put(R.layout.progressbar, 15);
        LAYOUT_IDS.put(R.layout.result_page_ad_card_layout, 16);
        LAYOUT_IDS.put(R.layout.save_dialog_ad_view_layout, 17);
        LAYOUT_IDS.put(R.layout.video_edit_activity, 18);
        LAYOUT_IDS.put(R.layout.video_edit_first_level_item, 19);
        LAYOUT_IDS.put(R.layout.video_edit_time_line_fragment, 20);
        LAYOUT_IDS.put(R.layout.video_thumb_item, 21);
    }

    /**
     * Builds a binding for a single root view: it looks up the slot, requires a non-null tag, and
     * compares the tag with the one string its slot accepts. A layout id outside this table
     * returns null without reading the tag.
     */
    @Override
    public ViewDataBinding a(f component, View view, int layoutId) {
        // An unknown id gives 0 here, which skips the whole block and reaches the null return.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // For a layout in the table, a root view without a tag is an error. It never falls
            // back to null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only its own tag. For example, R.layout.main gives slot 12, and a
            // view tagged "layout/main_0" yields MainBinding. Any other tag, such as
            // "layout/main_1", throws IllegalArgumentException with the layout name and the tag
            // received. The tag is compared as an Object, so a non-String tag never matches and
            // also throws.
            switch(localizedLayoutId) {
                case  1:
                    if ("layout/activity_main_process_dialog_0".equals(tag)) {
                        return new ActivityMainProcessDialogBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_main_process_dialog is invalid. Received: " + tag);
                case  2:
                    if ("layout/cloudlib_native_banner_admob_ad_light_0".equals(tag)) {
                        return new CloudlibNativeBannerAdmobAdLightBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cloudlib_native_banner_admob_ad_light is invalid. Received: " + tag);
                case  3:
                    if ("layout/cloudlib_native_banner_admob_ad_light_large_0".equals(tag)) {
                        return new CloudlibNativeBannerAdmobAdLightLargeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cloudlib_native_banner_admob_ad_light_large is invalid. Received: " + tag);
                case  4:
                    if ("layout/cloudlib_native_banner_light_0".equals(tag)) {
                        return new CloudlibNativeBannerLightBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cloudlib_native_banner_light is invalid. Received: " + tag);
                case  5:
                    if ("layout/cloudlib_native_banner_light_large_0".equals(tag)) {
                        return new CloudlibNativeBannerLightLargeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for cloudlib_native_banner_light_large is invalid. Received: " + tag);
                case  6:
                    if ("layout/entry_splash_0".equals(tag)) {
                        return new EntrySplashBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for entry_splash is invalid. Received: " + tag);
                case  7:
                    if ("layout/fragment_text_edit_0".equals(tag)) {
                        return new FragmentTextEditBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_text_edit is invalid. Received: " + tag);
                case  8:
                    if ("layout/fragment_text_edit_new_0".equals(tag)) {
                        return new FragmentTextEditNewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_text_edit_new is invalid. Received: " + tag);
                case  9:
                    if ("layout/fragment_video_edit_trimmer_0".equals(tag)) {
                        return new FragmentVideoEditTrimmerBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video_edit_trimmer is invalid. Received: " + tag);
                case  10:
                    if ("layout/fragment_video_popup_bgm_0".equals(tag)) {
                        return new FragmentVideoPopupBgmBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video_popup_bgm is invalid. Received: " + tag);
                case  11:
                    if ("layout/imageedit_progressbar_0".equals(tag)) {
                        return new ImageeditProgressbarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for imageedit_progressbar is invalid. Received: " + tag);
                case  12:
                    if ("layout/main_0".equals(tag)) {
                        return new MainBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for main is invalid. Received: " + tag);
                case  13:
                    if ("layout/native_ad_splash_outer_view_0".equals(tag)) {
                        return new NativeAdSplashOuterViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for native_ad_splash_outer_view is invalid. Received: " + tag);
                case  14:
                    if ("layout/native_ad_splash_view_0".equals(tag)) {
                        return new NativeAdSplashViewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for native_ad_splash_view is invalid. Received: " + tag);
                case  15:
                    if ("layout/progressbar_0".equals(tag)) {
                        return new ProgressbarBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for progressbar is invalid. Received: " + tag);
                case  16:
                    if ("layout/result_page_ad_card_layout_0".equals(tag)) {
                        return new ResultPageAdCardLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for result_page_ad_card_layout is invalid. Received: " + tag);
                case  17:
                    if ("layout/save_dialog_ad_view_layout_0".equals(tag)) {
                        return new SaveDialogAdViewLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for save_dialog_ad_view_layout is invalid. Received: " + tag);
                case  18:
                    if ("layout/video_edit_activity_0".equals(tag)) {
                        return new VideoEditActivityBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for video_edit_activity is invalid. Received: " + tag);
                case  19:
                    if ("layout/video_edit_first_level_item_0".equals(tag)) {
                        return new VideoEditFirstLevelItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for video_edit_first_level_item is invalid. Received: " + tag);
                case  20:
                    if ("layout/video_edit_time_line_fragment_0".equals(tag)) {
                        return new VideoEditTimeLineFragmentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for video_edit_time_line_fragment is invalid. Received: " + tag);
                case  21:
                    if ("layout/video_thumb_item_0".equals(tag)) {
                        return new VideoThumbItemBinding2(component, view);
                    }
                    throw new IllegalArgumentException("The tag for video_thumb_item is invalid. Received: " + tag);
            }
        }
        // Reached only when the slot is 0, because every case from 1 to 21 either returns or
        // throws inside the switch.
        return null;
    }

    /**
     * Multi-root overload. It returns null for a null or empty array. For a layout in the table,
     * it checks only that the first view has a tag and throws RuntimeException if not. In every
     * other path it returns null.
     */
    @Override
    public ViewDataBinding a(f component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        // As in the single-view overload, an unknown id gives slot 0, so the tag is not inspected.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup from a tag string to an R.layout id. A null tag and an unknown tag both give
     * 0. For example, "layout/progressbar_0" gives R.layout.progressbar, while
     * "layout/progressbar_1" gives 0.
     */
    @Override
    public int a(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutTagMap.TAG_TO_LAYOUT.get(tag);
        // Checking for null first avoids unboxing a missing entry, which would throw
        // NullPointerException.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Builds a new list on each call with three mappers in fixed order: one from
     * androidx.databinding.library.baseAdapters, then BaselibBinderMapper, then
     * CloudlibBinderMapper. The initial capacity of 3 matches.
     */
    @Override
    public List<androidx.databinding.d_2> a() {
        ArrayList<androidx.databinding.d_2> result = new ArrayList<androidx.databinding.d_2>(3);
        result.add(new androidx.databinding.library.baseAdapters.a_2());
        result.add(new BaselibBinderMapper());
        result.add(new CloudlibBinderMapper());
        return result;
    }
}
