/*
 * Keeps the product details page indicator in step with a ViewPager2 by passing each newly
 * selected page index to setCurrentIndicator.
 */
package com.drarorix.store.ui.activities.productDetails

import androidx.viewpager2.widget.ViewPager2

class ProductDetailsPageCallback(private val activity: ProductDetailsActivity) :

    ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        activity.setCurrentIndicator(position)
    }

}
