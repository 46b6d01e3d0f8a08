/*
 * Looks up account providers by type in a fixed list of three built at construction. The extension
 * properties are shorthands for the three lookups.
 */
package com.jetbrains.toolbox.accounts

import java.io.File
import kotlin.reflect.KClass

interface AccountManager {
    /** The account provider of the kind [type]. */
    fun <T : Any> provider(type: KClass<T>): T
}

val AccountManager.jba: JetBrainsAccountProvider get() = provider(JetBrainsAccountProvider::class)

val AccountManager.enterprise: ToolboxEnterpriseAccountProvider get() = provider(ToolboxEnterpriseAccountProvider::class)

val AccountManager.space: SpaceAccountProvider get() = provider(SpaceAccountProvider::class)

/**
 * Keeps the accounts the user signed in with, in the data folder; accounts are signed in at the service
 * [accountServer] (the `app.accountServer` property), or at the organization's server; [browse] opens login pages.
 */
class AccountManagerImpl(
    dataDir: File,
    accountServer: String? = System.getProperty("app.accountServer"),
    browse: (String) -> Unit = ::openInBrowser,
) : AccountManager {
    // Built eagerly, so every provider exists as soon as the manager does. dataDir and browse are
    // passed to those providers whose constructors take them.
    private val providers = listOf(
        JetBrainsAccountProviderImpl(dataDir, accountServer, browse),
        ToolboxEnterpriseAccountProviderImpl(dataDir, browse),
        SpaceAccountProviderImpl(),
    )

    // single() throws unless exactly one provider is an instance of type, so a kind that no
    // provider implements, or that two providers share, fails.
    override fun <T : Any> provider(type: KClass<T>): T = providers.filterIsInstance(type.java).single()
}
