/*
 * Only is_followed_by_user is a var, so follow state can change after construction.
 */
package com.drarorix.store.model.pebble

import java.io.Serializable

data class InfluencerInfo(val id: String?, val name: String?, val profile_image: ProfileImage?, var is_followed_by_user: Boolean?): Serializable
