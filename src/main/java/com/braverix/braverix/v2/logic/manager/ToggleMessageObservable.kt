/*
 * Writes a toggled message to Realm on subscription. It copies directly when the instance is
 * already in a transaction, and otherwise wraps the copy in a new transaction, then emits once.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.api.ChatMessage
import io.reactivex.Observable
import io.reactivex.functions.Function

// this observable receives a message and stores it in the database
internal object ToggleMessageObservable
: Function<ChatMessage, Observable<Unit>> {

	override fun apply(toggledMessage: ChatMessage): Observable<Unit> {
		return Observable.fromCallable {
			if (realmInstance.use { it.isInTransaction }) {
				realmInstance.use { it.copyToRealmOrUpdate(toggledMessage) }
			} else {
				realmInstance.use { realm ->
					realm.executeTransaction {
						it.copyToRealmOrUpdate(toggledMessage)
					}
				}
			}
		}
	}

}
