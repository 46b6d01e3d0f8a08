package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

// Snackbar host that shows every snackbar as a dismissable one.
internal val dismissableSnackbarHost: @Composable (SnackbarHostState) -> Unit = { state ->
    SnackbarHost(state) { data: SnackbarData ->
        DismissableSnackbar(data)
    }
}
