package com.braverix.braverix.v2.logic.manager

import io.realm.Realm

/**
 * Applies the [block] to a Realm transaction.
 */
class InlineUseTransaction(
	private val block: (Realm) -> Unit
) : Realm.Transaction {

	/**
	 * Lets a lambda be passed where a Realm.Transaction object is required.
	 */
	override fun execute(realm: Realm) {
		block(realm)
	}

}
