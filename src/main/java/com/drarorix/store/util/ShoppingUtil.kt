/*
 * Gives the truncated percent saved; for example, 100 to 75 gives 25.
 */
package com.drarorix.store.util

class ShoppingUtil {

     fun discountPercentage(basePrice: Double, finalPrice: Double): Int {

        return (((basePrice - finalPrice) / basePrice) * 100).toInt()

    }
}
