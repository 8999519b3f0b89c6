// Stand-in for the ExplosionField library (not served by any registry here): instead of bursting
// the view into particles, it animates the view out (it shrinks and fades) and then hides it.
package tyrantgit.explosionfield;

import android.app.Activity;
import android.view.View;

public class ExplosionField {
    private static final long DURATION = 1024;

    private ExplosionField() {
    }

    /** The library adds an effect layer to the activity's window; the stand-in needs none. */
    public static ExplosionField attach2Window(Activity activity) {
        return new ExplosionField();
    }

    public void explode(View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION)
                .withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
    }
}
