/*
 * Holds the editable learning and spoken language lists for the current session user and saves
 * them. Each list lives in its own live-data holder in languageLists, addressed by learningIndex
 * or spokenIndex, and every edit method swaps in a new list instead of mutating the old one.
 * Whether each list is non-empty is derived from it, and canSave combines those two flags. The
 * delegates it creates read the same lists, so a picker can disable languages already chosen.
 * saveLanguages sends both lists, then on success flags a reload and logs analytics when something
 * changed, and finishes the screen.
 */
package com.braverix.braverix.v2.viewController.myprofile.languages

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.api.LanguageDescriptor
import com.braverix.braverix.v2.model.api.LanguageLevel
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.model.api.UserLanguageBasic
import com.braverix.braverix.v2.model.api.UserLanguageWithDescriptor
import com.braverix.braverix.v2.service.LanguageService
import com.braverix.braverix.v2.util.NonNullMutableLiveData
import com.braverix.braverix.v2.util.mapLiveData
import com.braverix.braverix.v2.util.replaceAt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

class EditLanguagesViewModel(
        sessionManager: SessionManager,
        private val currentUserManager: CurrentUserManager,
        private val languageService: LanguageService,
        private val analyticsManager: AnalyticsManager
) : BaseViewModel() {
    /**
     * Positions within languageLists; every method taking a list parameter expects one of these
     * two values.
     */
    companion object {
        val learningIndex = 0
        val spokenIndex = 1
    }

    val languageDescriptors: List<LanguageDescriptor> = languageService.languages
    /**
     * Construction fails with IllegalStateException when no user is logged in, so the screen
     * cannot be built without a session.
     */
    private val user: User = sessionManager.currentUser ?: throw IllegalStateException("User not logged in")
    /**
     * Read once at construction, so a save made from this instance does not change it.
     */
    val unsaved: Boolean = !user.languagesSaved

    /**
     * Entries whose withDescriptor lookup returns null are dropped, so these lists can be shorter
     * than the user's stored lists.
     */
    val languageLists: List<NonNullMutableLiveData<List<UserLanguageWithDescriptor>>> = listOf(
            // Learning
            NonNullMutableLiveData(user.languagesLearning.mapNotNull { it.withDescriptor(languageService) }),
            // Spoken
            NonNullMutableLiveData(user.languagesSpoken.mapNotNull { it.withDescriptor(languageService) }))
    val learntSet: LiveData<Boolean> = languageLists[learningIndex].mapLiveData { it.isNotEmpty() }
    val spokenSet: LiveData<Boolean> = languageLists[spokenIndex].mapLiveData { it.isNotEmpty() }
    /**
     * MediatorLiveData only observes its sources while it has active observers; the value is true
     * only when both derived flags are exactly true, and null counts as false.
     */
    val canSave = MediatorLiveData<Boolean>().also { data ->
        val updateCanSave = {
            data.value = learntSet.value == true && spokenSet.value == true
        }
        data.addSource(learntSet) { updateCanSave() }
        data.addSource(spokenSet) { updateCanSave() }
    }

    init {
        Timber.d("Languages: $languageLists")
    }

    /**
     * Each call to isSelectable reads the list's current value, so a delegate made once still sees
     * later edits.
     */
    fun createLanguageDelegate(list: Int): LanguageAdapterDelegate = object: LanguageAdapterDelegate {
        override fun isSelectable(languageDescriptor: LanguageDescriptor): Boolean {
            // Check that language is not already selected on this list
            return languageLists[list].value.none { it.descriptor == languageDescriptor }
        }
    }

    fun removeLanguageAt(list: Int, index: Int) {
        // An index outside the list matches no element, leaving the content unchanged.
        languageLists[list].value = languageLists[list].value.filterIndexed { i, _ -> i != index }
    }

    fun setLanguageLevel(list: Int, index: Int, level: Int) {
        languageLists[list].value = languageLists[list].value.mapIndexed { i, language -> if (i == index) {
            // The incoming level is shifted by one before lookup, so level 0 becomes
            // LanguageLevel.of(1).
            language.copy(level = LanguageLevel.of(level + 1))
        } else language }
    }

    fun selectLanguage(list: Int, index: Int, languageIndex: Int) {
        val previousList = languageLists[list].value
        // A new slot past the end has no previous entry, so it starts at Beginner; replacing keeps
        // the old slot's level.
        val previousLevel = languageLists[list].value.getOrNull(index)?.level ?: LanguageLevel.Beginner

        // If the chosen key has no descriptor, nothing changes.
        val language = UserLanguageBasic(
                languageDescriptors[languageIndex].key,
                previousLevel).withDescriptor(languageService) ?: return

        // Set / append language at index
        languageLists[list].value = if (index >= previousList.size) {
            // Append
            previousList + language
        } else {
            // Replace
            previousList.replaceAt(index, language)
        }
    }

    /**
     * Returns string resource ids for the lists still empty, with spoken before learning, and an
     * empty list when both are set.
     */
    fun getMissingLanguageLabels(): List<Int> {
        val missing = mutableListOf<Int>()
        if (spokenSet.value != true) {
            missing.add(R.string.user_lang_language_you_speak)
        }
        if (learntSet.value != true) {
            missing.add(R.string.user_lang_language_you_learn)
        }
        return missing
    }

    fun saveLanguages() {
        // Computed before the save so it compares against the user's lists as they were when
        // saving started; the edited entries are compared by name and level only.
        val changed = user.languagesSpoken != languageLists[spokenIndex].value.map { UserLanguageBasic(it.name, it.level) } || user.languagesLearning != languageLists[learningIndex].value.map { UserLanguageBasic(it.name, it.level) }
        disposables += currentUserManager.saveLanguages(
                spoken = languageLists[spokenIndex].value,
                learned = languageLists[learningIndex].value)
                .observeOn(AndroidSchedulers.mainThread())
                .showingHud(false)
                .subscribe({
                    if (changed) {
                        // A reload is requested only when the lists changed and the user's
                        // languages had not been saved when this view model was built.
                        if (unsaved) {
                            currentUserManager.reloadPending = true
                        }
                        // The flag passed is true when either list on the session user object is
                        // empty at the moment the save succeeds.
                        analyticsManager.trackEvent(AnalyticsEvents.changeLanguagesEvent(!(user.languagesSpoken.isNotEmpty() && user.languagesLearning.isNotEmpty())))
                    }
                    // Runs after every successful save, whether or not anything changed; failures
                    // go to errorHandler instead.
                    fireFinish()
                }, errorHandler())
    }
}
