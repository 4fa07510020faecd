/*
 * Collects the manager-layer Koin bindings into a module. Invoking the object with a
 * ModuleDefinition appends one BeanDefinition per managed type to module.definitions and builds
 * nothing itself. Each definition is either an inline lambda or a provider class handed the same
 * module, and both look up dependencies through module.koinContext.instanceRegistry only when Koin
 * first asks for that type. Because lookup is deferred, the add order need not follow the
 * dependency graph: FacebookManager, added fifth, depends on CurrentUserManager, added seventh.
 */
package com.braverix.braverix.v2.di

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.braverix.braverix.v2.logic.api.AuthService
import com.braverix.braverix.v2.logic.api.ChatService
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.api.UploadApi
import com.braverix.braverix.v2.logic.api.VerificationApi
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.FacebookManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UploadManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.logic.manager.VerificationManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.service.LanguageService
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind

/**
 * Registers the app's managers: the first eight as singletons, the rest as factories.
 */
internal object AppModulesManagersModule : Function1<ModuleDefinition, Unit> {
    /**
     * Every definition sets isEager to false, so no constructor runs when the module loads. The
     * first resolve of a type builds it, and for singletons that result is cached for later
     * resolves.
     */
    override fun invoke(module: ModuleDefinition) {
        // SessionManager is a singleton, so AnalyticsManager, FacebookManager, ChatsManager,
        // CurrentUserManager and VerificationManager all receive the same instance from the
        // registry.
        module.definitions.add(BeanDefinition("", SessionManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = SessionManagerProvider(module)))
        // The single PushNotificationManager built here is the one handed to FacebookManager
        // below.
        module.definitions.add(BeanDefinition("", PushNotificationManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = PushNotificationManagerProvider(module)))
        // The parameters argument is ignored here and in every other inline definition, so values
        // passed at resolve time never reach the constructors.
        module.definitions.add(BeanDefinition("", AnalyticsManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = { _ ->
            AnalyticsManager(module.koinContext.instanceRegistry.resolve<Context>(InstanceRequest("", Context::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()) ) ) }))
        // Unlike AnalyticsManager, which resolves Context from the registry, this takes the
        // context through androidContext(). ChatsManager later receives this singleton.
        module.definitions.add(BeanDefinition("", LanguageService::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = { _ ->
            LanguageService(module.androidContext()) }))
        // Resolving FacebookManager pulls in a chain: CurrentUserManager in turn builds a fresh
        // UploadManager from UploadApi, and AnalyticsManager resolves Context, SessionManager and
        // AppPreferences. Each of its seven arguments, including ObjectMapper, AuthService and
        // OkHttpClient, has to be resolvable from the same registry, or the first lookup cannot
        // complete. EntranceViewModelDefinition resolves FacebookManager, so creating the first
        // entrance view model triggers this whole chain.
        module.definitions.add(BeanDefinition("", FacebookManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = { _ ->
            FacebookManager(module.koinContext.instanceRegistry.resolve<ObjectMapper>(InstanceRequest("", ObjectMapper::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<AuthService>(InstanceRequest("", AuthService::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<CurrentUserManager>(InstanceRequest("", CurrentUserManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<PushNotificationManager>(InstanceRequest("", PushNotificationManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<OkHttpClient>(InstanceRequest("", OkHttpClient::class, null, emptyParameterDefinition()) ) ) }))
        module.definitions.add(BeanDefinition("", ChatsManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = { _ ->
            ChatsManager(module.koinContext.instanceRegistry.resolve<ChatService>(InstanceRequest("", ChatService::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<LanguageService>(InstanceRequest("", LanguageService::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()) ) ) }))
        // CurrentUserManager is a singleton but UploadManager is a factory, so the UploadManager
        // resolved here is created just for it and held for the singleton's lifetime.
        module.definitions.add(BeanDefinition("", CurrentUserManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = { _ ->
            CurrentUserManager(module.koinContext.instanceRegistry.resolve<MyUserService>(InstanceRequest("", MyUserService::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<UploadManager>(InstanceRequest("", UploadManager::class, null, emptyParameterDefinition()) ) ) }))
        // VerificationManager likewise gets its own UploadManager. Once both singletons are built,
        // two separate UploadManager objects exist, one per manager.
        module.definitions.add(BeanDefinition("", VerificationManager::class, kind = Kind.Single, isEager = false, allowOverride = false, definition = { _ ->
            VerificationManager(module.koinContext.instanceRegistry.resolve<VerificationApi>(InstanceRequest("", VerificationApi::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<UploadManager>(InstanceRequest("", UploadManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()) ), module.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()) ) ) }))
        // As a factory, this lambda runs on every lookup of UploadManager, each time wrapping
        // whatever UploadApi the registry returns.
        module.definitions.add(BeanDefinition("", UploadManager::class, kind = Kind.Factory, isEager = false, allowOverride = false, definition = { _ ->
            UploadManager(module.koinContext.instanceRegistry.resolve<UploadApi>(InstanceRequest("", UploadApi::class, null, emptyParameterDefinition()) ) ) }))
        // AuthManager, like the four factory types after it, is built by a provider class that
        // receives this module. It can therefore resolve its dependencies from the same registry
        // each time a new instance is requested.
        module.definitions.add(BeanDefinition("", AuthManager::class, kind = Kind.Factory, isEager = false, allowOverride = false, definition = AuthManagerProvider(module)))
        module.definitions.add(BeanDefinition("", UsersManager::class, kind = Kind.Factory, isEager = false, allowOverride = false, definition = UsersManagerProvider(module)))
        module.definitions.add(BeanDefinition("", CommentsManager::class, kind = Kind.Factory, isEager = false, allowOverride = false, definition = CommentsManagerProvider(module)))
        module.definitions.add(BeanDefinition("", BlockedUsersManager::class, kind = Kind.Factory, isEager = false, allowOverride = false, definition = BlockedUsersManagerProvider(module)))
        // Being a factory, FeedbackManager is never cached here, so two callers resolving it get
        // two distinct objects.
        module.definitions.add(BeanDefinition("", FeedbackManager::class, kind = Kind.Factory, isEager = false, allowOverride = false, definition = FeedbackManagerProvider(module)))
    }
}
