/*
 * Binds a FakeNativeAd, wrapped in a loaded AdmobNativeDataHandle, into two card types and checks
 * the resulting UnifiedNativeAdView. Its text views must carry the ad's headline and call to
 * action, and the icon view must have received a Glide request for the icon URI. The large card
 * must fall back to a default button text and register its media view. Images are checked through
 * the model of the Glide request attached to the view, not through pixels.
 */
package com.bravonex.app.cloud.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravonex.ad.data.AdmobNativeDataHandle;
import com.bravonex.ad.view.AdViewBase;
import com.bravonex.app.R;
import com.bravonex.app.release.CloudAdProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import kotlin.Unit;

/**
 * Native ad cards: a loaded native ad handle bound into the card views that CloudAdProvider and
 * the image selector hand out.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdCardTest {

    static AdmobNativeDataHandle loadedHandle(FakeNativeAd ad) {
        // The lambda returns Unit.INSTANCE because it implements a Kotlin function type. setData
        // stores the ad in the handle so the card can read it.
        AdmobNativeDataHandle handle = new AdmobNativeDataHandle(h -> Unit.INSTANCE, new AdListener() { });
        handle.setData(ad);
        return handle;
    }

    /** The model of the image request Glide started for this view. */
    static Object requestedModel(ImageView view) throws Exception {
        // Glide keeps its request as a tag on the target view under glide_custom_view_target_tag.
        // A null tag means no load was started for the view.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertNotNull("no image was requested for the view", request);
        // The request's model field is private, so reflection reads it. getDeclaredField throws
        // NoSuchFieldException if the request class has no field of that name.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void loadedNativeAdIsBoundIntoTheCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FakeNativeAd ad = new FakeNativeAd("Make collages fast", "body", "Install", true);
        AdViewBase card = new CloudAdProvider().createAdapter(context);
        assertNotNull(card);

        // bind is called before createView, and the LinearLayout is passed to bind as the parent.
        card.bind(loadedHandle(ad), new LinearLayout(context));
        View view = card.createView();
        // Idling lets work posted during binding, such as starting the image load, run before the
        // views are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view instanceof UnifiedNativeAdView);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) view;
        TextView headline = (TextView) adView.getHeadlineView();
        assertEquals(R.id.ad_headline, headline.getId());
        assertEquals("Make collages fast", headline.getText().toString());
        assertEquals("Install", ((TextView) adView.getCallToActionView()).getText().toString());
        ImageView icon = (ImageView) adView.getIconView();
        assertEquals(ad.icon.getUri(), requestedModel(icon));
        // The title must be the mediation adapter class name, the fixed value FakeNativeAd
        // returns.
        assertEquals(ad.getMediationAdapterClassName(), card.getTitle());
    }

    @Test
    public void largeCardShowsTheHeadlineAndStandsAnAdWithoutImages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdmobNativeBannerHolder card = new AdmobNativeBannerHolder(context);
        // An empty call to action and no images exercise the fallbacks. The button must show Learn
        // More, and the media view must still be registered.
        card.bind(loadedHandle(new FakeNativeAd("Poster maker", "body", "", false)), new LinearLayout(context));
        UnifiedNativeAdView adView = (UnifiedNativeAdView) card.createView();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Poster maker", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals("Learn More", ((TextView) adView.getCallToActionView()).getText().toString());
        // assertSame checks identity. The registered media view must be the very view with id
        // ad_media_view inside the card.
        assertSame(adView.findViewById(R.id.ad_media_view), adView.getMediaView());
    }
}
