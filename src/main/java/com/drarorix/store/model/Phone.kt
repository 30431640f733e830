/*
 * Wraps one optional PhoneNo under the JSON key phone_no; it can be reassigned.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

data class Phone(
    @SerializedName("phone_no")
    var phone_no: PhoneNo?
)
