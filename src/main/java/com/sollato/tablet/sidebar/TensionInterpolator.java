/*
 * Overshooting ease-out curve for page snaps.
 */
package com.sollato.tablet.sidebar;

import android.view.animation.Interpolator;

class TensionInterpolator implements Interpolator {
    private float tension = 1.3f;

    public TensionInterpolator() {
    }

    public void setTensionForPages(int pages) {
        tension = pages > 0 ? 1.3f / pages : 1.3f;
    }

    public void disableTension() {
        tension = 0.0f;
    }

    @Override
    public float getInterpolation(float f) {
        f -= 1.0f;
        // Maps 0 to 0 and 1 to 1; with tension 1.3, f = 0.8 gives 1.0336, past the end, while
        // tension 0 gives a plain cubic ease-out.
        return f * f * ((tension + 1) * f + tension) + 1.0f;
    }
}
