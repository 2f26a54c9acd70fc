/*
 * Chooses which statement dialog, if any, to show from the agreement flags in StatementRepository
 * and from whether the screen was opened by a link, and exposes that choice as a read-only
 * StateStep LiveData. createStepHandler maps a step to the statement object that drives its
 * dialog. Each such object gets the shared callback, which records agree or disagree results,
 * resets restoreDataParser and moves the step on. setStartByLink recomputes the step at once, so
 * the link flag must be set through it.
 */
package com.coloros.sharescreen.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.JsonCallback
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.oplus.sharescreen.domain.entities.statement.StateStep
import statement.AdditionStatement
import statement.FullUseStatement
import statement.StartUseStatement
import statement.StillUseStatement
import statement.TabletStatement
import repository.StateOperator
import statement.StatementRepository
import contract.StatementState

class StatementDialogViewModel(
    private val statementRepository: StatementRepository,
    private val restoreDataParser: JsonCallback,
) : BaseViewModel() {

    companion object {
        private const val TAG = "StatementDialogViewModel"
    }

    /**
     * Read by initStep, needsStatement and the callback; assigning it elsewhere would skip the
     * step recalculation.
     */
    private var startByLink = false

    fun setStartByLink(value: Boolean) {
        startByLink = value
        initStep()
    }

    private val stateStep = MutableLiveData(StateStep.NONE)

    private val publicStateStep: LiveData<StateStep> = stateStep

    /**
     * NONE and any other non-dialog step give null; FULL_USE picks the tablet statement when
     * FoldStateUtil reports a Wi-Fi-only device.
     */
    fun createStepHandler(step: StateStep): StatementState? {
        return when(step) {
            StateStep.FULL_USE -> {
                if (FoldStateUtil.isWifiOnly()) {
                    TabletStatement(callback)
                } else {
                    FullUseStatement(callback)
                }
            }

            StateStep.STILL_BASE_USE -> {
                StillUseStatement(callback)
            }

            StateStep.BASE_USE -> {
                StartUseStatement(callback)
            }

            StateStep.ADDITION_USE -> {
                AdditionStatement(callback)
            }

            else -> {
                null
            }
        }
    }

    fun initStep() {
        LogUtil.debug(TAG,"initStep() stateStep=${publicStateStep}, startByLink=${startByLink}")
        var step = stateStep.value ?: StateStep.NONE
        // A step that is already a dialog is kept, so a repeated call never replaces an open
        // dialog; only onStepChanged moves it on.
        if (isDialogStep(step)) {
            return
        }
        // Full agreement gives NONE. Base agreement alone gives ADDITION_USE when started by a
        // link, otherwise NONE. No agreement gives FULL_USE.
        step = if (statementRepository.isFullUseAgreement()) {
            StateStep.NONE
        } else {
            if (statementRepository.isBaseUseAgreement()) {
                if (startByLink) {
                    StateStep.ADDITION_USE
                } else {
                    StateStep.NONE
                }
            } else {
                StateStep.FULL_USE
            }
        }

        // Assigning value directly needs the main thread.
        stateStep.value = step
        LogUtil.debug(TAG,"initStep() end stateStep=${publicStateStep}")
    }

    fun isDialogStep(step: StateStep):Boolean {
        return when(step) {
            StateStep.FULL_USE -> true
            StateStep.STILL_BASE_USE -> true
            StateStep.BASE_USE -> true
            StateStep.ADDITION_USE -> true
            else -> false
        }
    }

    fun getStateStep(): LiveData<StateStep> {
        return publicStateStep
    }

    /**
     * True when the repository reports that no addition is needed for the current link flag.
     */
    fun needsStatement(): Boolean {
        return !statementRepository.needShowAddition(startByLink)
    }

    fun isStartByLink(): Boolean {
        return startByLink
    }

    private val callback = object : StateOperator {
        override fun onAgree(selected: Boolean) {
            // A selected agree records full-use agreement, otherwise base-use agreement; either
            // way the parser is then reset.
            if (selected) statementRepository.updateFullUseAgreement(true, false) else statementRepository.updateBaseUseAgreement(true, false)
            restoreDataParser.reset()
        }

        override fun onDisagree() {
            statementRepository.updateFullUseAgreement(false, true)
            restoreDataParser.reset()
        }

        override fun onStepChanged(next: StateStep) {
            stateStep.value = next
        }

        override fun isStartByLink(): Boolean {
            return this@StatementDialogViewModel.isStartByLink()
        }
    }

}
