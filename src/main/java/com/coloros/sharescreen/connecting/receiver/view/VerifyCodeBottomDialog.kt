package com.coloros.sharescreen.connecting.receiver.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.garberex.appcompat.panel.COUIBottomSheetDialog

/**
 * Bottom panel for the SMS code of a link verification: shows the number the code went to, takes
 * the code (a full code is handed to the verify callback), and offers a resend once the countdown
 * has run out. Dismissing the panel runs the dismiss callback.
 */
class VerifyCodeBottomDialog(context: Context, theme: Int) : COUIBottomSheetDialog(context, theme) {

    private val mobileView = TextView(context)
    private val codeInput = EditText(context)
    private val countDownView = TextView(context)
    private val resendButton = ImageButton(context)
    private var onVerify: ((String) -> Unit)? = null
    private var onResend: (() -> Unit)? = null
    private var countingDown = false

    init {
        codeInput.inputType = InputType.TYPE_CLASS_NUMBER
        codeInput.filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == CODE_LENGTH) {
                    onVerify?.invoke(s.toString())
                }
            }
        })
        resendButton.setImageResource(android.R.drawable.ic_popup_sync)
        resendButton.setOnClickListener {
            if (!countingDown) {
                onResend?.invoke()
            }
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(codeInput, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(countDownView)
            addView(resendButton)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(mobileView)
            addView(row)
        }
        setContentView(content)
    }

    fun setup(mobile: String, onVerify: (String) -> Unit, onResend: () -> Unit, onDismiss: () -> Unit) {
        mobileView.text = mobile
        this.onVerify = onVerify
        this.onResend = onResend
        setOnDismissListener { onDismiss() }
        setCountingDown(true)
    }

    fun setCountingDown(counting: Boolean) {
        countingDown = counting
        resendButton.isEnabled = !counting
        if (!counting) {
            countDownView.text = ""
        }
    }

    fun updateCountDown(seconds: Int) {
        setCountingDown(seconds > 0)
        if (seconds > 0) {
            countDownView.text = seconds.toString()
        }
    }

    fun onResendSuccess() {
        clearCode()
        setCountingDown(true)
    }

    fun clearCode() {
        codeInput.text?.clear()
    }

    /** Closes the panel; without [runCallback] the dismiss callback is not run. */
    fun dismissDialog(runCallback: Boolean) {
        if (!runCallback) {
            setOnDismissListener(null)
        }
        dismiss()
    }

    companion object {
        private const val CODE_LENGTH = 6
    }
}
