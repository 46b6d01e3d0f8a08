package com.jetbrains.toolbox.accounts

interface AccountManager

/** Keeps the accounts the user signed in with. */
class AccountManagerImpl : AccountManager
