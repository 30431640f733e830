/*
 * Request body holding catalog ids, which Gson writes as catalog_ids for saving and deleting
 * products.
 */
package com.drarorix.store.ui.activities.product

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class SaveProductBody(@SerializedName("catalog_ids")val catalog_ids:ArrayList<String> ) {
}
