package com.drarorix.store.model

/**
 * A bank in the net banking list: id is the gateway's payment method code (e.g. "NB_AXIS"), name
 * is what the list shows.
 */
data class BankItem(
    val id: String,
    val name: String
)
