package com.jetbrains.toolbox.datamodel

/** A project that the program knows. */
data class ApplicationManagerModelProjectEntry(val project: ProjectJson) {
    data class ProjectJson(val type: ProjectType, val vcsInfo: List<VcsInfo> = emptyList())
}

enum class ProjectType { Space }

/** Where a project's repository is hosted. */
data class VcsInfo(val repoProvider: RepoProvider? = null)

data class RepoProvider(val domain: String)
