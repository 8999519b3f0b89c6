/*
 * Resizes the media view of the standard native ad layout when content is added to it. Landscape
 * images get wrapped, edge-to-edge sizing; everything else gets a fixed height with vertical
 * margins. NativeAdHelper.displayNativeAd attaches it for layout type 0, and it reads the pixel
 * sizes NativeAdHelper computes in its constructor.
 */
package app.ads.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class MediaSizer implements ViewGroup.OnHierarchyChangeListener {
    public final NativeAdHelper helper;
    public final UnifiedNativeAdView adView;

    public MediaSizer(NativeAdHelper helper, UnifiedNativeAdView adView){
        this.helper = helper;
        this.adView = adView;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if(child instanceof ImageView){
            ImageView image = (ImageView) child;
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

            // A bitmap of 1080x1920 or 500x500 is not wider than tall, so it gets the fixed height
            // instead.
            if (bitmap.getWidth() > bitmap.getHeight()){
                Log.d("native_ads", "landscape");
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                adView.getMediaView().setLayoutParams(params);

                // With adjusted bounds, the image keeps its aspect ratio inside the wrapped
                // height.
                image.setAdjustViewBounds(true);
            }
            else{
                // The height is adWidth, the 200 dp value, with adMargin above and below.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.adWidth);
                params.setMargins(0, helper.adMargin, 0, helper.adMargin);
                adView.getMediaView().setLayoutParams(params);

                image.setAdjustViewBounds(false);
            }
        }
        else {
            Log.d("native_ads", "not image");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.adWidth);
            params.setMargins(0, helper.adMargin, 0, helper.adMargin);
            adView.getMediaView().setLayoutParams(params);
        }

    }

    @Override
    public void onChildViewRemoved(View parent, View child) {}
}
