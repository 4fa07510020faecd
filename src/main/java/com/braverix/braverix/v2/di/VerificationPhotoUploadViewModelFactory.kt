/*
 * Gives Koin a builder for the verification photo upload view model.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.VerificationManager
import com.braverix.braverix.v2.viewController.verification.VerificationPhotoUploadViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * It depends only on the verification manager, which is resolved when the lambda runs.
 */
fun ModuleDefinition.verificationPhotoUploadViewModelFactory(): (ParameterList) -> VerificationPhotoUploadViewModel = {
    VerificationPhotoUploadViewModel(get<VerificationManager>())
}
