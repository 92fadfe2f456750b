package com.norrinor.core.utils.livedata

/**
 * A message to show once in a snackbar: a string resource and its format arguments.
 */
class SnackbarMessage : SingleLiveEvent<Pair<Int, List<String>>>()
