/*
 * Shows a connection screen that cannot be cancelled and moves through stages driven by the
 * progress callbacks of a CircleProgressBar. At the end it tells the host through onTimeEnded. The
 * hosting context must implement OnDialogListener, or onAttach throws. Stages start in
 * onViewCreated when newInstance got true, or later when the host calls launch(). The stage field
 * is shared by launch, updateStage and the progress callback, and each change of stage takes
 * effect by calling updateStage again.
 */
package com.belrarel.limevpnfree.screens.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.getPx
import com.belrarel.limevpnfree.screens.interfaces.ProgressListener
import com.belrarel.limevpnfree.view.CircleProgressBar

class ConnectToVpnDialog : DialogFragment() {

    private var isNeedLaunchImmediately: Boolean = false
    private var stage = START


    companion object {
        val TAG = ConnectToVpnDialog::class.java.simpleName

        fun newInstance(isNeedLaunchImmediately: Boolean): ConnectToVpnDialog {
            val fragment = ConnectToVpnDialog()

            fragment.arguments = Bundle().apply {
                putBoolean(KEY_NEED_LAUNCH, isNeedLaunchImmediately)
            }

            return fragment
        }

        const val START = 1
        const val DETECT_SIGNAL = 2
        const val NETWORK_SETTINGS = 3
        const val FIND_SERVER = 4
        const val FINISH = 5

        const val KEY_NEED_LAUNCH = "need_launch"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        // Back presses and touches outside cannot close the dialog.
        isCancelable = false
        // Read from the arguments that newInstance wrote; requireArguments throws if the fragment
        // was built without them.
        isNeedLaunchImmediately = requireArguments().getBoolean(KEY_NEED_LAUNCH)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_connect_to_vpn, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CircleProgressBar>(R.id.cpb).progressWidth = 3.getPx()
        if (isNeedLaunchImmediately) {
            launch()
        }
    }

    /**
     * requireView throws before onCreateView or after the view is destroyed, so the host must call
     * this only while the view exists.
     */
    fun launch() {
        if (requireView().findViewById<AppCompatTextView>(R.id.tvPercent) != null) {
            stage = DETECT_SIGNAL
            updateStage()
        }
    }

    private fun updateStage() {
        // If the layout has no tvPercent, the stages are skipped and the else branch tells the
        // host at once.
        if (requireView().findViewById<AppCompatTextView>(R.id.tvPercent) != null) {
            when (stage) {
                START -> {}
                DETECT_SIGNAL -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setText(R.string.start_signal)
                    // Only this stage registers the callback, so the later stages only change the
                    // status text while progress keeps arriving here.
                    requireView().findViewById<CircleProgressBar>(R.id.cpb).setProgress(100, object : ProgressListener {
                        override fun onProgressChange(progress: Int) {
                            requireView().findViewById<AppCompatTextView>(R.id.tvPercent).text = progress.toString()

                            // Progress maps to stages. For example, 50 switches to
                            // NETWORK_SETTINGS and 80 to FIND_SERVER, and the stage checks keep
                            // this to one text update per range. Any value outside 0..99, such as
                            // 100, goes to FINISH.
                            if (0 <= progress && progress <= 33) { //nothing
                            } else if (34 <= progress && progress <= 67) {
                                if (stage != NETWORK_SETTINGS) {
                                    stage = NETWORK_SETTINGS
                                    updateStage()
                                }
                            } else if (68 <= progress && progress <= 99) {
                                if (stage != FIND_SERVER) {
                                    stage = FIND_SERVER
                                    updateStage()
                                }
                            } else {
                                stage = FINISH
                                updateStage()
                            }
                        }
                    })
                }
                NETWORK_SETTINGS -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setText(R.string.start_settings)
                }
                FIND_SERVER -> {
                    requireView().findViewById<AppCompatTextView>(R.id.tvStatus).setText(R.string.start_servers)
                }
                FINISH -> {
                    listener?.onTimeEnded()
                }
            }
        } else {
            listener?.onTimeEnded()
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so callbacks after detach reach no one.
     */
    private var listener: OnDialogListener? = null

    interface OnDialogListener {
        fun onTimeEnded()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
