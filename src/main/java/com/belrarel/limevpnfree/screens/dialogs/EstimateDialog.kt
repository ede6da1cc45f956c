/*
 * Asks the user to rate the app. OK runs AndroidUtils.estimate and closes the dialog, while Skip
 * only closes it. Creating the dialog clears keyStorage.needShowRate, whichever way it is left.
 */
package com.belrarel.limevpnfree.screens.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.utils.AndroidUtils
import javax.inject.Inject

class EstimateDialog : DialogFragment() {

    @Inject lateinit var keyStorage: KeyStorage

    companion object {
        val TAG = EstimateDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        // Cleared on creation rather than on a button press, so leaving by back or an outside
        // touch also counts.
        keyStorage.needShowRate = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_estimate, null).apply {
            this.findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
                AndroidUtils.estimate(requireContext())
                dismiss()
            }
            this.findViewById<AppCompatTextView>(R.id.tvSkip).setOnClickListener {
                dismiss()
            }
        }
}
