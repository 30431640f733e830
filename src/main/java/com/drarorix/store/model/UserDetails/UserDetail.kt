/*
 * Holds a user's id, a separate id and gender as mutable strings.
 */
package com.drarorix.store.model.UserDetails

data class UserDetail(

    var user_id : String,

    var id : String,

    var gender : String
)
