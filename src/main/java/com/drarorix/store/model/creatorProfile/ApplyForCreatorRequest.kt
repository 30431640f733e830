/*
 * Holds a creator application's names, expertise, both images as source strings, and social
 * accounts.
 */
package com.drarorix.store.model.creatorProfile

data class ApplyForCreatorRequest(val full_name:String, val profile_image:ProfileImage,
    val cover_image:ProfileImage, val social_account:SocialAccount,val username:String,val area_of_expertise:String){
    data class ProfileImage(val src:String)
    /**
     * Each of the four platforms is nullable, so any of them may be absent.
     */
    data class SocialAccount(val facebook:account?,val instagram:account?,val twitter:account?,val youtube:account?)
    data class account(val url:String,val followers_count: Int)

}
