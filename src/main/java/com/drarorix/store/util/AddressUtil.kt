/*
 * Lookup table from Indian state and union territory names to two-letter codes, filled by init.
 */
package com.drarorix.store.util

import java.util.HashMap

class AddressUtil {

    /**
     * Public and mutable, and empty until init runs. Keys must match the names exactly: "Tamil
     * Nadu" gives "TN", but "tamil nadu" gives null. Calling init again overwrites the same 36
     * entries.
     */
    val map = HashMap<String, String>()

    /**
     * State or union territory name to its ISO 3166-2:IN code; the map is empty until this runs.
     */
    fun init() {
        map["Andaman and Nicobar Islands"] = "AN"
        map["Andhra Pradesh"] = "AP"
        map["Arunachal Pradesh"] = "AR"
        map["Assam"] = "AS"
        map["Bihar"] = "BR"
        map["Chandigarh"] = "CH"
        map["Chhattisgarh"] = "CT"
        map["Dadra and Nagar Haveli and Daman and Diu"] = "DH"
        map["Delhi"] = "DL"
        map["Goa"] = "GA"
        map["Gujarat"] = "GJ"
        map["Haryana"] = "HR"
        map["Himachal Pradesh"] = "HP"
        map["Jammu and Kashmir"] = "JK"
        map["Jharkhand"] = "JH"
        map["Karnataka"] = "KA"
        map["Kerala"] = "KL"
        map["Ladakh"] = "LA"
        map["Lakshadweep"] = "LD"
        map["Madhya Pradesh"] = "MP"
        map["Maharashtra"] = "MH"
        map["Manipur"] = "MN"
        map["Meghalaya"] = "ML"
        map["Mizoram"] = "MZ"
        map["Nagaland"] = "NL"
        map["Odisha"] = "OR"
        map["Puducherry"] = "PY"
        map["Punjab"] = "PB"
        map["Rajasthan"] = "RJ"
        map["Sikkim"] = "SK"
        map["Tamil Nadu"] = "TN"
        map["Telangana"] = "TG"
        map["Tripura"] = "TR"
        map["Uttar Pradesh"] = "UP"
        map["Uttarakhand"] = "UT"
        map["West Bengal"] = "WB"
    }

}
