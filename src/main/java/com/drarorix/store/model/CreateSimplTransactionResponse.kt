/*
 * Gson maps this reply, which has a success flag and a plain string payload.
 */
package com.drarorix.store.model

import com.google.gson.annotations.SerializedName

class CreateSimplTransactionResponse(
    @SerializedName("success") var success:Boolean,
    @SerializedName("payload") var payload:String
){
}
