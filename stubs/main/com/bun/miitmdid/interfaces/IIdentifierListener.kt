// Stand-in for the OAID (MSA) SDK's callback types (com.bun.miitmdid, served by no registry).
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier)
}

interface IdSupplier {
    fun getOAID(): String
}
