package com.sollato.tablet.widget;

import android.support.v4.view.ViewPager;

/**
 * Declares nothing beyond what it inherits from ViewPager.OnPageChangeListener.
 */
public interface DragStateCallbacks extends ViewPager.OnPageChangeListener {

}
