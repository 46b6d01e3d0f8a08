package com.jetbrains.tbe.config.machine

/** An organization's configuration of this machine: the address of the organization's server. */
data class TbeMachineConfig(val serverUrl: String)
