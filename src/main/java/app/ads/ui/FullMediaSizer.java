/*
 * Sizes the media area of the full native ad layout each time the media view gains a child.
 * Landscape images let the media view wrap its content edge to edge. Portrait or square images,
 * and non-image children, get a fixed height taken from NativeAdHelper.adWidth, with
 * NativeAdHelper.adMargin above and below. NativeAdHelper.displayNativeAd attaches it to the media
 * view of layout type 1.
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

public class FullMediaSizer implements ViewGroup.OnHierarchyChangeListener {
    public final NativeAdHelper helper;
    public final UnifiedNativeAdView adView;

    public FullMediaSizer(NativeAdHelper helper, UnifiedNativeAdView adView){
        this.helper = helper;
        this.adView = adView;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if(child instanceof ImageView){
            ImageView image = (ImageView) child;
            // The child's drawable must be a BitmapDrawable, or this cast throws.
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

            // Only strictly wider bitmaps count as landscape: 1200x628 takes this branch, while
            // 600x600 falls to the fixed-height one.
            if (bitmap.getWidth() > bitmap.getHeight()){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                adView.getMediaView().setLayoutParams(params);

                image.setAdjustViewBounds(true);
            }
            else{
                Log.d("native_ads", "portrait");

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.adWidth);
                params.setMargins(0, helper.adMargin, 0, helper.adMargin);
                adView.getMediaView().setLayoutParams(params);

                image.setAdjustViewBounds(false);
            }
        }
        else {
            // Video or other non-image media gets the same fixed height and margins as portrait
            // images.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, helper.adWidth);
            params.setMargins(0, helper.adMargin, 0, helper.adMargin);
            adView.getMediaView().setLayoutParams(params);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }
}
