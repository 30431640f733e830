/*
 * Maps order status keys to the labels shown to users. The map is empty until init runs, so any
 * lookup before that returns null.
 */
package com.drarorix.store.util

import java.util.HashMap

class OrderUtil {

    val map = HashMap<String, String>()

    /**
     * Each call writes the same entries again, so calling it more than once does no harm.
     */
    fun init() {
        map["initiated"] = "Initiated"
        map["confirmed"] = "Confirmed"
        // Both cancellation sources share one label.
        map["cancel-brand"] = "Cancelled"
        map["cancel-user"] = "Cancelled"
        map["shipped"] = "Shipped"
        map["failed"] = "Payment Failed"
        map["out-for-delivery"] = "Out For Delivery"
        map["delivered"] = "Delivered"
        map["tracking-id-generated"] = "Shipment Booked"
        map["attempt-fail"] = ""
        map["exception"] = ""
    }

}
