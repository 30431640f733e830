/*
 * Declares four private nullable string fields that start null and have no accessors in this
 * class.
 */
package com.drarorix.store.model

class LiveShopping {
    private var imgUrl: String? = null
    private var title: String? = null
    private var brandName: String? = null
    private var status: String? = null

}
