package com.zoho.creator.a.localstorage.impl.db.utils

/** Writes of partial views of an entity, chosen by the view's type. */
interface GenericDaoOperation {
    fun <TG : Any> insertGeneric(tg: TG): Long

    fun <TG : Any> updateGeneric(tg: TG)
}
