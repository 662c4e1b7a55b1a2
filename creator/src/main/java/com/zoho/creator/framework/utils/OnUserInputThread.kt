/*
 * Runs one field's on-user-input work on its own thread, blocking that thread on a coroutine until
 * the suspend work ends. For a subform field, the base form runs the formula step. Otherwise the
 * field runs its Zia calculation, its formula step and its on-user-input action against zcForm,
 * and requestData goes to the last of these. The caller sets requestData, the formula flag and
 * threadName before start, because run reads them. When the work ends, and unless the shared
 * JSONParserKt flag is set, the thread calls removeFromThreadPool with its name and then
 * checkComplete.
 */
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCForm
import kotlinx.coroutines.runBlocking

class OnUserInputThread(val field: ZCField, val zcForm: ZCForm?) : Thread() {
    var requestData: String? = null
    var isGetFormulaValuesToStoreInDefaultRecord = false
        private set
    /**
     * Passed to removeFromThreadPool when runSync ends, so set it through setThreName before
     * start.
     */
    var threadName = ""
        private set

    fun setFormulaValuesToStoreInDefaultRecord(isGetFormulaValuesToStoreInDefaultRecord: Boolean) {
        this.isGetFormulaValuesToStoreInDefaultRecord = isGetFormulaValuesToStoreInDefaultRecord
    }

    fun setThreName(threadName: String) {
        this.threadName = threadName
    }

    override fun run() {
        // Create a scope and execute runSync
        runBlocking {
            runSync();
        }
    }
    private suspend fun runSync() {
        try {
            if (field.isSubformField) {
                val form = field.baseForm
                if (field.isHasZiaField) {
                    field.ziaFieldCalculate(true)
                }
                if (field.isHasOnUserInputForFormula) {
                    // If baseForm is null, the !! throws NullPointerException, and the generic
                    // Exception branch below only prints it.
                    form!!.onUserInputForSubFormFieldForFormula(
                        field,
                        true,
                        isGetFormulaValuesToStoreInDefaultRecord,
                        false
                    )
                }
            } else {
                if (field.isHasZiaField) {
                    field.ziaFieldCalculate(true)
                }
                if (field.isHasOnUserInputForFormula) {
                    field.onUserInputForFormula(zcForm, true, false)
                }
                if (field.isHasOnUserInput) {
                    field.onUserInput(zcForm, true, requestData)
                }
            }
        } catch (e: ZCException) {
            e.printStackTrace();
            // The shared flag is set before clearThreadPoolAndthrowException is called, and the
            // check at the end then skips removeFromThreadPool and checkComplete.
            JSONParserKt.isExceptionOccurredMultiThreading = true;
            JSONParserKt.clearThreadPoolAndthrowException(e);
        } catch (e: Exception) {
            // Other exceptions are only printed and leave the flag as it was, so this thread still
            // reaches removal and checkComplete.
            e.printStackTrace();
        }
        if (!JSONParserKt.isExceptionOccurredMultiThreading) {
            JSONParserKt.removeFromThreadPool(threadName);
            JSONParserKt.checkComplete();
        }
    }
}
