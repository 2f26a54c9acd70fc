package com.coloros.sharescreen.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ModuleName: ShareScreen
 * Description: common use viewmodel
 */
abstract class BaseViewModel : ViewModel() {

    val error = MutableLiveData<Throwable>()

    /**
     * simple data，Use [viewModelScope]，Main thread by default, don't block the UI thread
     */
    fun <T> launch(block: suspend CoroutineScope.() -> T) {
        viewModelScope.launch {
            // Any Throwable from block is written to error and not rethrown; the empty catch block
            // adds nothing.
            tryCatch(block, {})     //error handle
        }
    }

    /**
     * UIThread directly use this method
     */
    fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        // No try-catch here, so failures are not posted to error.
        viewModelScope.launch(Dispatchers.Main) {
            block()
        }
    }

    /**
     * Runs block on the main thread from a coroutine and returns its result
     */
    suspend fun <T> withUI(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

    /**
     * network request use this method, in the IO thread
     */
    fun launchOnIO(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            block()
        }
    }

    private suspend fun <T> tryCatch(
        tryBlock: suspend CoroutineScope.() -> T,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit
    ) {
        // coroutineScope waits for children launched inside block, so their failures also reach
        // this catch.
        coroutineScope {
            try {
                tryBlock()
            } catch (e: Throwable) {
                // Posted with setValue, so this needs the main thread; viewModelScope's default
                // dispatcher provides it.
                error.value = e
                catchBlock(e)
            }
        }
    }
}
