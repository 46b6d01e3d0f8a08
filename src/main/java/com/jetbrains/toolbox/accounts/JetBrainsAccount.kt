package com.jetbrains.toolbox.accounts

/** An account the user signed in with. */
data class JetBrainsAccount(val id: String, val email: String, val fullName: String)
