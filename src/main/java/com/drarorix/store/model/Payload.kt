/*
 * Groups person fields that are all nullable, so any may be absent; phone_no and profile_image
 * nest PhoneNo and PI objects.
 */
package com.drarorix.store.model

data class Payload(
    val customer_id: String?,
    val dob: String?,
    val email: String?,
    val full_name: String?,
    val gender: String?,
    val id: String?,
    val phone_no: PhoneNo?,
    val profile_image: PI?,
    val role: String?,
    val type: String?
)
