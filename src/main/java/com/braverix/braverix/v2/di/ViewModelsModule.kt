/*
 * Registers twenty view model factories with Koin. ViewModelsModule is itself a function taking a
 * ModuleDefinition, so it can be passed wherever a module-building lambda is expected. invoke only
 * forwards the given module to defineViewModels, which makes all the registrations on it. Some
 * entries build a definition object from the module, while others come from factory functions
 * called with no arguments.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.viewController.chat.ChatRoomViewModel
import com.braverix.braverix.v2.viewController.chat.ChatsViewModel
import com.braverix.braverix.v2.viewController.chat.InvitePeopleViewModel
import com.braverix.braverix.v2.viewController.main.IncompleteProfileViewModel
import com.braverix.braverix.v2.viewController.main.TabsViewModel
import com.braverix.braverix.v2.viewController.myprofile.BlockedUsersViewModel
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileViewModel
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesViewModel
import com.braverix.braverix.v2.viewController.myprofile.you.MyProfileViewModel
import com.braverix.braverix.v2.viewController.myprofile.you.RateUsViewModel
import com.braverix.braverix.v2.viewController.myprofile.you.YouViewModel
import com.braverix.braverix.v2.viewController.onboarding.EntranceViewModel
import com.braverix.braverix.v2.viewController.onboarding.SignInViewModel
import com.braverix.braverix.v2.viewController.onboarding.SignUpViewModel
import com.braverix.braverix.v2.viewController.people.PeopleNearbyViewModel
import com.braverix.braverix.v2.viewController.people.PeopleViewModel
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleInLocationViewModel
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleWorldwideViewModel
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileViewModel
import com.braverix.braverix.v2.viewController.verification.VerificationPhotoUploadViewModel

import org.koin.dsl.context.ModuleDefinition

object ViewModelsModule : (ModuleDefinition) -> Unit {

    /**
     * Declared as an extension on ModuleDefinition so that factory and the definition constructors
     * take the module being built as this, without naming it on each line.
     */
    private fun ModuleDefinition.defineViewModels() {
        // Each view model uses factory rather than single, so every lookup builds a fresh instance
        // and no state carries over between screens; each gets all its constructor dependencies
        // resolved by type through its definition class or factory function.
        factory(EntranceViewModelDefinition(this))
        factory(signInViewModelFactory())
        factory(signUpViewModelFactory())
        factory(tabsViewModelFactory())
        factory(incompleteProfileViewModelFactory())
        factory(youViewModelFactory())
        factory(rateUsViewModelFactory())
        factory(editProfileViewModelFactory())
        factory(myProfileViewModelFactory())
        factory(EditLanguagesViewModelDefinition(this))
        factory(BlockedUsersViewModelDefinition(this))
        factory(PeopleViewModelDefinition(this))
        factory(PeopleInLocationViewModelDefinition(this))
        factory(PeopleWorldwideViewModelDefinition(this))
        factory(UserProfileViewModelDefinition(this))
        factory(PeopleNearbyViewModelDefinition(this))
        factory(ChatsViewModelDefinition(this))
        factory(ChatRoomViewModelDefinition(this))
        factory(InvitePeopleViewModelDefinition(this))
        factory(verificationPhotoUploadViewModelFactory())
    }

    /**
     * Koin calls this with the module under construction. Registration happens only here, so the
     * view models are defined only once this object is used as part of a module.
     */
    override fun invoke(module: ModuleDefinition) {
        module.defineViewModels()
    }
}
