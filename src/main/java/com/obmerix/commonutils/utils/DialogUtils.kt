/*
 * Shows the shared bottom picker, the gender and mode pickers and a plain hint dialog, and hands
 * each choice back through the caller's lambda. Each picker method builds its own dialog, fills
 * the list, title and preselected index, wires the dialog's confirm listener to the lambda, and
 * only then shows it. The methods share no state, so they can be called in any order.
 */
package com.obmerix.commonutils.utils

import android.app.Activity
import android.content.Context
import android.view.View
import com.obmerix.commonutils.dialog.HintDialog
import com.obmerix.commonutils.dialog.SelectGenderDialog
import com.obmerix.commonutils.dialog.SelectModeDialog
import com.obmerix.commonutils.dialog.SelectTypeWindow2
import com.obmerix.commonutils.network.bean.LanguageBean

/** Opens the shared pickers and hints. */
object DialogUtils {
    /** Wheel picker at the bottom of the screen; call gets the picked label and its index. */
    fun showSelectWindow(
        activity: Activity, anchor: View, list: List<String>, title: String = "",
        selectIndex: Int = 0, call: (String, Int) -> Unit
    ) {
        // The window gets a lambda that forwards value and position unchanged, with selectIndex
        // passed as the last argument.
        SelectTypeWindow2(activity, anchor, list, title, { value, position -> call(value, position) }, selectIndex)
    }

    /**
     * The lambda's LanguageBean is nullable, but the confirm listener below always passes it a
     * non-null bean along with its index.
     */
    fun showSelectGenderDialog(
        context: Context, list: List<LanguageBean>, title: String, selectIndex: Int,
        call: (LanguageBean?, Int) -> Unit
    ) {
        val dialog = SelectGenderDialog(context)
        dialog.setDataList(list)
        dialog.setTitleStr(title)
        dialog.setSelectedPosition(selectIndex)
        dialog.setOnConfirmListener(object : SelectGenderDialog.OnConfirmListener {
            override fun onConfirm(data: LanguageBean, index: Int) = call(data, index)
        })
        dialog.show()
    }

    /** call gets the picked index first, then its label. */
    fun showSelectModeDialog(
        context: Context, list: List<String>, title: String, selectIndex: Int,
        call: (Int, String) -> Unit
    ) {
        val dialog = SelectModeDialog(context)
        dialog.setDataList(list)
        dialog.setTitleStr(title)
        dialog.setSelectedPosition(selectIndex)
        dialog.setOnConfirmListener(object : SelectModeDialog.OnConfirmListener {
            // This swaps the order: the dialog reports (label, index), and the caller's lambda
            // receives (index, label).
            override fun onConfirm(data: String, index: Int) = call(index, data)
        })
        dialog.show()
    }

    fun hintDialog(context: Context, content: String) {
        // Showing a dialog over an Activity that is finishing can fail for lack of a live window,
        // so this returns without showing anything; a non-Activity context goes straight through.
        if (context is Activity && context.isFinishing) return
        val dialog = HintDialog(context)
        dialog.setContent(content)
        dialog.show()
    }
}
