/*
 * Orders coupon payloads by savings from largest to smallest by swapping the arguments to
 * compareValues, so savings of 50 sort before 20.
 */
package com.drarorix.store.ui.activities.cart

import com.drarorix.store.model.coupons.GetCouponsResponse

import java.util.Comparator

import kotlin.comparisons.compareValues

class SavingsDescendingComparator : Comparator<GetCouponsResponse.Payload> {
    override fun compare(o1: GetCouponsResponse.Payload, o2: GetCouponsResponse.Payload): Int =
        compareValues(
                            o2.savings,
                o1.savings)
}
