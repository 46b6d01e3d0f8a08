/*
 * Lists the onboarding hints with their contexts. The declaration order is the order in which
 * OnboardingManagerImpl sorts unprocessed steps, and id is the form in which a step is stored.
 */
package com.jetbrains.toolbox.manager

/**
 * The hints ("callouts") shown once each. [id] is what is stored when a step is processed; of the unprocessed
 * steps of one [context] only the first is shown at a time.
 */
enum class InformationalOnboardingSteps(val context: String) {
    AvailableTools("tools"),
    FirstIDEInstalled("tools"),
    ProjectsDetected("projects"),
    Services("services"),
    SpaceConnected("services");

    val id: String get() = name
}
