/*
 * Backs Kotlin delegated properties with one private SharedPreferences file. Subclasses declare
 * properties through booleanPref, intPref, nullableStringPref or dataObjectPref. Each returns a
 * provider whose provideDelegate runs once per property when the subclass is initialized. It
 * builds a typed delegate keyed by the given prefKey or else the property name, and registers it
 * for clearAll unless neverClear is set. Every delegate reads and writes through the lazily opened
 * prefs file.
 */
package com.braverix.braverix.v2.base

import android.content.Context
import android.content.SharedPreferences
import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import timber.log.Timber

abstract class BasePreferences(
		val context: Context,
		val objectMapper: ObjectMapper,
		val name: String? = null
) {

	interface Clearable {

		fun clear(editor: SharedPreferences.Editor)

	}

	interface PrefDelegateProvider<T> {

		operator fun provideDelegate(thisRef: BasePreferences?, prop: KProperty<*>): ReadWriteProperty<BasePreferences, T>

	}

	/**
	 * Equality uses the concrete delegate class plus prefKey, so the clearables set keeps one
	 * entry per key and type and ignores a duplicate registration.
	 */
	abstract inner class PrefDelegate<T>(val prefKey: String) : ReadWriteProperty<BasePreferences?, T>, Clearable {

		override fun clear(editor: SharedPreferences.Editor) {
			editor.remove(prefKey)
		}

		override fun equals(other: Any?): Boolean {
			return other is PrefDelegate<*> &&
					javaClass == other.javaClass &&
					prefKey == other.prefKey
		}

		override fun hashCode(): Int {
			return prefKey.hashCode()
		}

	}

	/**
	 * A synchronized delegate writes with commit(), so the value is on disk when the setter returns.
	 */
	private inner class BooleanPrefDelegate(prefKey: String, private val defaultValue: Boolean, private val synchronized: Boolean = false) : PrefDelegate<Boolean>(prefKey) {

		override fun getValue(thisRef: BasePreferences?, property: KProperty<*>): Boolean {
			return prefs.getBoolean(prefKey, defaultValue)
		}

		override fun setValue(thisRef: BasePreferences?, property: KProperty<*>, value: Boolean) {
			val editor = prefs.edit().putBoolean(prefKey, value)
			if (synchronized) editor.commit() else editor.apply()
		}

	}

	/**
	 * Same write rule as BooleanPrefDelegate: with synchronized the value is committed to disk
	 * before setValue returns; otherwise apply() queues the write.
	 */
	private inner class IntPrefDelegate(prefKey: String, private val defaultValue: Int, private val synchronized: Boolean = false) : PrefDelegate<Int>(prefKey) {

		override fun getValue(thisRef: BasePreferences?, property: KProperty<*>): Int {
			return prefs.getInt(prefKey, defaultValue)
		}

		override fun setValue(thisRef: BasePreferences?, property: KProperty<*>, value: Int) {
			val editor = prefs.edit().putInt(prefKey, value)
			if (synchronized) editor.commit() else editor.apply()
		}

	}

	private inner class NullableStringPrefDelegate(prefKey: String, private val defaultValue: String?) : PrefDelegate<String?>(prefKey), Clearable {


		override fun getValue(thisRef: BasePreferences?, property: KProperty<*>): String? {
			return prefs.getString(prefKey, defaultValue)
		}

		override fun setValue(thisRef: BasePreferences?, property: KProperty<*>, value: String?) {
			prefs.edit().putString(prefKey, value).apply()
		}

	}

	/**
	 * Stores objects as JSON strings via the shared ObjectMapper and caches the decoded object per
	 * delegate, so repeated reads skip deserialization.
	 */
	inner class ObjectPrefDelegate<O : Any>(prefKey: String, private val type: Class<O>) : PrefDelegate<O?>(prefKey), Clearable {

		private var cachedValue: O? = null

		@Synchronized
		override fun getValue(thisRef: BasePreferences?, property: KProperty<*>): O? {
			// A null cache means the value was never read, or the stored string is absent or
			// undecodable, so those cases query prefs again on every read.
			if (cachedValue == null) {
				val string = prefs.getString(prefKey, null)
				Timber.d("Deserializing: $string")
				cachedValue = string?.let {
					try {
						// A string that fails to decode into type yields null instead of throwing,
						// so callers see the same result as for a missing key.
						objectMapper.readValue(it, type)
					} catch (e: Exception) {
						null
					}
				}
			}
			return cachedValue
		}

		/**
		 * Resets the cache along with the key removal; otherwise reads after clearAll would still
		 * return the old object.
		 */
		override fun clear(editor: SharedPreferences.Editor) {
			cachedValue = null
			super.clear(editor)
		}

		override fun setValue(thisRef: BasePreferences?, property: KProperty<*>, value: O?) {
			val string = value?.let {
				try {
					// On a serialization failure the string is null, and putString with null
					// removes the key.
					objectMapper.writeValueAsString(value)
				} catch (e: Exception) {
					Timber.d(e, "Error serializing value: $value")
					null
				}
			}
			prefs.edit().putString(prefKey, string).apply()
			// Updating the cache right away means reads return the new object even before apply()
			// finishes writing it to disk.
			cachedValue = value
		}

	}

	private val prefs: SharedPreferences by lazy {
		// With no name given, the file is named after the concrete subclass, so two subclasses
		// keep separate files.
		context.getSharedPreferences(name ?: javaClass.simpleName, Context.MODE_PRIVATE)
	}

	private val clearables: MutableSet<Clearable> by lazy {
		mutableSetOf<Clearable>()
	}

	fun addClearable(clearable: Clearable) {
		clearables.add(clearable)
	}

	/**
	 * Inline and reified so O::class.java can be passed to ObjectPrefDelegate, which needs a Class
	 * to deserialize into.
	 */
	protected inline fun <reified O : Any> dataObjectPref(prefKey: String? = null, neverClear: Boolean = false): PrefDelegateProvider<O?> {
		return object : PrefDelegateProvider<O?> {

			override operator fun provideDelegate(thisRef: BasePreferences?, prop: KProperty<*>): ReadWriteProperty<BasePreferences, O?> {
				val delegate = ObjectPrefDelegate(prefKey ?: prop.name, O::class.java)
				if (!neverClear) {
					addClearable(delegate)
				}
				return delegate
			}
		}
	}

	protected fun nullableStringPref(prefKey: String? = null, defaultValue: String? = null, neverClear: Boolean = false): PrefDelegateProvider<String?> {
		return object : PrefDelegateProvider<String?> {

			override operator fun provideDelegate(thisRef: BasePreferences?, prop: KProperty<*>): ReadWriteProperty<BasePreferences, String?> {
				val delegate = NullableStringPrefDelegate(prefKey ?: prop.name, defaultValue)
				if (!neverClear) {
					clearables.add(delegate)
				}
				return delegate
			}
		}
	}

	protected fun intPref(prefKey: String? = null, defaultValue: Int = 0, neverClear: Boolean = false, synchronized: Boolean = false): PrefDelegateProvider<Int> {
		return object : PrefDelegateProvider<Int> {

			override operator fun provideDelegate(thisRef: BasePreferences?, prop: KProperty<*>): ReadWriteProperty<BasePreferences, Int> {
				val delegate = IntPrefDelegate(prefKey ?: prop.name, defaultValue, synchronized)
				if (!neverClear) {
					clearables.add(delegate)
				}
				return delegate
			}
		}
	}

	protected fun booleanPref(prefKey: String? = null, defaultValue: Boolean = false, neverClear: Boolean = false, synchronized: Boolean = false): PrefDelegateProvider<Boolean> {
		return object : PrefDelegateProvider<Boolean> {
			override operator fun provideDelegate(thisRef: BasePreferences?, prop: KProperty<*>): ReadWriteProperty<BasePreferences, Boolean> {
				val delegate = BooleanPrefDelegate(prefKey ?: prop.name, defaultValue, synchronized)
				if (!neverClear) {
					clearables.add(delegate)
				}
				return delegate
			}
		}
	}

	/**
	 * Removes every registered key in one editor batch and applies it asynchronously. Keys
	 * declared with neverClear are left untouched.
	 */
	fun clearAll() {
		val editor = prefs.edit()
		clearables.forEach { it.clear(editor) }
		editor.apply()
	}

}
