/*
 * Result of a save call: a nullable payload flag plus a success flag.
 */
package com.drarorix.store.ui.activities.product

class SaveProductResponse (val payload: Boolean?,  val success: Boolean){

}
