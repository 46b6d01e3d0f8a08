/*
 * Describes the entries of the project list. An entry holds a ProjectJson with where the project
 * lives and its repositories, the tools that can open it, and which of them a click uses.
 * ProjectType tells folders apart from team-service repositories, and VcsInfo and RepoProvider say
 * where a repository is hosted.
 */
package com.jetbrains.toolbox.datamodel

/**
 * A project that the program knows: a folder that installed tools opened, or a repository of a connected team
 * service. [openItems] are the tools that can open it, [defaultOpenItemKey] the key of the one that a click uses.
 */
data class ApplicationManagerModelProjectEntry(
    val project: ProjectJson,
    val openItems: List<OpenItem> = emptyList(),
    val defaultOpenItemKey: String? = null,
) {
    /** The project's key among the list's states. */
    val key: String get() = project.fullPath

    /** What the project's "opening" state is remembered under. */
    val openingKey: Any get() = key

    /** A project at [fullPath] (a folder, or the address of its repository), shown as [displayPath]. */
    data class ProjectJson(
        val type: ProjectType,
        val vcsInfo: List<VcsInfo> = emptyList(),
        val name: String = "",
        val fullPath: String = "",
        val displayPath: String = fullPath,
        val favorite: Boolean = false,
    )
}

/** A folder that a tool opened, or a repository of a team-service instance. */
enum class ProjectType { Local, Space }

/** A tool that can open a project; [key] names it among the project's open items. */
data class OpenItem(
    val key: String,
    val title: String,
    val iconUrl: String?,
    val applicationType: String,
    val channelId: String,
)

/** Where a project's repository is hosted, and the repository's address. */
data class VcsInfo(val repoProvider: RepoProvider? = null, private val remoteUrl: String = "") {
    /**
     * remoteUrl is private in the constructor, so this getter is the only way to read it.
     */
    fun getRemoteUrl(): String = remoteUrl
}

/**
 * The domain of the host of a repository.
 */
data class RepoProvider(val domain: String)
