/*
 * Animates a view's width and height from start sizes to target sizes. On every frame it rewrites
 * the view's layout params and asks for a new layout.
 */
package app.ads.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    public final int targetHeight;
    public final int targetWidth;
    public View view;
    public int startHeight;
    public int startWidth;

    @Override
    public boolean willChangeBounds(){
        // Returning true tells the animation framework that the view's bounds change while it
        // runs.
        return true;
    }

    public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.targetWidth = toWidth;
        this.targetHeight = toHeight;
        this.startWidth = fromWidth;
        this.startHeight = fromHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {

        // This is a linear step in interpolatedTime: going from height 100 to 300, a time of 0.25
        // gives 100 + 200 * 0.25 = 150. The int casts below drop any fraction.
        float height =
                (targetHeight - startHeight) * interpolatedTime + startHeight;
        float width = (targetWidth - startWidth) * interpolatedTime + startWidth;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = (int) width;
        ViewGroup.LayoutParams p1 = view.getLayoutParams();
        p1.height = (int) height;
        // The new size takes effect only after this layout request.
        view.requestLayout();
    }


    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
