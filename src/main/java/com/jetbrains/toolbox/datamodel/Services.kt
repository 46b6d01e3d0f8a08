/*
 * Models team services and their connected instances. A Service publishes its info and its
 * instance list as state flows, and each instance points back to its parent service.
 * ServiceInstance and ServiceConfig are sealed, so a when over them covers exactly the kinds
 * listed here. An instance of one kind is reached by signing in at a URL, and the other kind is
 * connected through the OS integration.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OSIntegrationManager
import kotlinx.coroutines.flow.StateFlow

/** A team service: what it is ([info]) and the instances of it that are connected. */
interface Service<out T : ServiceInstance> {
    /**
     * Identifies the service among the others.
     */
    val id: String
    /** The service's name in statistics events. */
    val fusId: String
    /** Whether an instance is added by signing in to it, rather than just connected. */
    val requiresLogin: Boolean
    val info: StateFlow<ServiceInfo>
    val serviceInstances: StateFlow<List<T>>
}

/** How a service presents itself; the `…Translated` maps hold the texts by language tag. */
data class ServiceInfo(
    val id: String,
    val name: String,
    val iconUrl: String? = null,
    val description: String = "",
    val descriptionTranslated: Map<String, String>? = null,
    val productOverview: ProductOverview = ProductOverview(),
)

/** The overview page of a service: its description as HTML and its links. */
data class ProductOverview(
    val htmlDescription: String = "",
    val htmlDescriptionTranslated: Map<String, String>? = null,
    val additionalLinks: List<ProductOverviewAdditionalLink> = emptyList(),
)

/**
 * A link of the overview; nameTranslated and linkTranslated hold per-language versions of name and
 * link.
 */
data class ProductOverviewAdditionalLink(
    val type: String,
    val name: String,
    val nameTranslated: Map<String, String>? = null,
    val link: String,
    val linkTranslated: Map<String, String>? = null,
)

/** A connected instance of a service, at [instanceUrl]. */
sealed interface ServiceInstance {
    val id: String
    val name: String
    val domain: String
    val instanceUrl: String
    /**
     * Service is covariant in its instance type, so a service of any instance kind can be the
     * parent here.
     */
    val parent: Service<ServiceInstance>

    /** Whether the instance is one that the search [filter] looks for. */
    fun matches(filter: String): Boolean = name.contains(filter, true) || domain.contains(filter, true)
}

/**
 * An instance that is signed in to, with an optional logo.
 */
data class SpaceServiceInstance(
    override val id: String,
    override val name: String,
    override val domain: String,
    override val instanceUrl: String,
    override val parent: Service<SpaceServiceInstance>,
    val logoUrl: String? = null,
) : ServiceInstance

/**
 * An instance connected without a URL to sign in at.
 */
data class DataloreServiceInstance(
    override val id: String,
    override val name: String,
    override val domain: String,
    override val instanceUrl: String,
    override val parent: Service<DataloreServiceInstance>,
) : ServiceInstance

/** What connecting an instance of a service takes. */
sealed interface ServiceConfig

/** Sign in to the instance at [url]. */
data class SpaceServiceConfig(val url: String) : ServiceConfig

/** Connect the service; the instance is opened with [osIntegrationManager]. */
class DataloreServiceConfig(val osIntegrationManager: OSIntegrationManager) : ServiceConfig
