/*
 * Orders coupon payloads ascending by their max_discount value, so a smaller cap sorts first and
 * equal caps compare as zero.
 */
package com.drarorix.store.ui.activities.cart

import com.drarorix.store.model.coupons.GetCouponsResponse

import java.util.Comparator

import kotlin.comparisons.compareValues

class MaxDiscountComparator : Comparator<GetCouponsResponse.Payload> {
    override fun compare(o1: GetCouponsResponse.Payload, o2: GetCouponsResponse.Payload): Int =
        compareValues(o1.max_discount.value,
            o2.max_discount.value)
}
