package ru.torreza.blackgroup.greeenway.ui.main2

/**
 * Local submit state.
 *
 * Tracks transient UI feedback: idle, submitting, success,
 * an already pending submission, and an error message.
 */
sealed interface SubmitState {
    /**
     * Idle is the state with no submission feedback to show.
     */
    data object Idle : SubmitState
    data object Submitting : SubmitState
    data object Success : SubmitState
    /**
     * A submission is already pending, which is reported apart from Error.
     */
    data object AlreadyPending : SubmitState
    data class Error(val message: String) : SubmitState
}
