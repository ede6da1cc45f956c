package com.belrarel.limevpnfree.screens.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.data.DataRepository
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.screens.base.BaseActivity
import com.belrarel.limevpnfree.screens.dialogs.ConnectToVpnDialog
import com.belrarel.limevpnfree.screens.dialogs.EstimateDialog
import com.belrarel.limevpnfree.screens.dialogs.WatchAdDialog
import com.belrarel.limevpnfree.screens.fragments.ProxiesFragment
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment
import com.belrarel.limevpnfree.screens.fragments.SettingsFragment
import javax.inject.Inject

/**
 * Hosts the connect screen (ProxyFragment, the home entry), the server list and the settings in
 * flContainer. The list and the settings go on the back stack, so back returns home.
 */
class MainActivity : BaseActivity(), ProxyFragment.OnFragmentListener,
    ProxiesFragment.OnFragmentListener, ConnectToVpnDialog.OnDialogListener,
    WatchAdDialog.OnDialogListener {

    companion object {
        /**
         * Absent from the intent means running, the default read in onCreate.
         */
        const val KEY_IS_RUNNING = "is_running"
        const val TAG_PROXY = "proxy_fragment"

        fun makeIntent(context: Context, isRunning: Boolean): Intent =
            Intent(context, MainActivity::class.java).putExtra(KEY_IS_RUNNING, isRunning)
    }

    @Inject
    lateinit var repository: DataRepository

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * The loading dialog last shown. Until its show transaction has run the tag finds nothing, so
     * hideLoading falls back to this instance.
     */
    private var loadingDialog: ConnectToVpnDialog? = null

    private val proxyFragment: ProxyFragment?
        get() = supportFragmentManager.findFragmentByTag(TAG_PROXY) as ProxyFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)

        // Injected before super.onCreate, which restores fragments, so the fields are set before
        // any of them can run.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<AppCompatTextView>(R.id.tvSettings).setOnClickListener {
            // Settings already on screen are not added a second time.
            if (supportFragmentManager.findFragmentById(R.id.flContainer) !is SettingsFragment) {
                showScreen(SettingsFragment())
            }
        }

        // After a restore the fragment manager brings the fragments back itself. Without the extra
        // the service counts as running, the fragment's own default, so no auto-connect starts.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.flContainer,
                    ProxyFragment.newInstance(intent.getBooleanExtra(KEY_IS_RUNNING, true)),
                    TAG_PROXY
                )
                .commit()
        }

        // EstimateDialog clears needShowRate when it is created, so it is asked for once.
        if (keyStorage.amountLaunch >= 2 && keyStorage.needShowRate) {
            EstimateDialog().show(supportFragmentManager, EstimateDialog.TAG)
        }
    }

    private fun showScreen(fragment: Fragment) {
        // Every call adds one back-stack entry, and back pops one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContainer, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun openList() {
        showScreen(ProxiesFragment())
    }

    /**
     * Pops every entry at once, so the home fragment's view is created again before updateProxy
     * runs; its status observer needs that view.
     */
    override fun updateProxy() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; on an empty stack nothing
        // happens.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // proxyFragment is null until its add transaction has run, and then nothing is updated.
        proxyFragment?.updateProxy()
    }

    override fun showLoading(isNeedLaunchImmediately: Boolean) {
        val dialog = ConnectToVpnDialog.newInstance(isNeedLaunchImmediately)
        // show() commits later, so the tag can't find this dialog yet; the field covers that gap.
        loadingDialog = dialog
        dialog.show(supportFragmentManager, ConnectToVpnDialog.TAG)
    }

    /**
     * Reaches only a dialog whose show transaction has already run; otherwise nothing is launched.
     */
    override fun launchLoadingDialog() {
        (supportFragmentManager.findFragmentByTag(ConnectToVpnDialog.TAG) as ConnectToVpnDialog?)?.launch()
    }

    override fun hideLoading() {
        val dialog = supportFragmentManager.findFragmentByTag(ConnectToVpnDialog.TAG) as ConnectToVpnDialog?
            ?: loadingDialog
        // dismissAllowingStateLoss does not throw after onSaveInstanceState, where dismiss would.
        dialog?.dismissAllowingStateLoss()
        // Cleared so a later hideLoading can't dismiss an older dialog.
        loadingDialog = null
    }

    /**
     * With ads off ProxyFragment.loadAd skips its shown-and-closed step while this dialog is up, so
     * that step is taken here and the connect ends.
     */
    override fun onTimeEnded() {
        val fragment = proxyFragment ?: return
        fragment.onTimeEnded()
        if (keyStorage.interStatus == 0) {
            fragment.onInterShowed()
            fragment.onInterClosed()
        }
    }

    override fun onReward() {
        proxyFragment?.loadRewardInter()
    }

    // ProxyFragment asks for the VPN consent through this activity, so the answer goes back to it.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes go only to super.
        if (requestCode == ProxyFragment.REQUEST_VPN) {
            proxyFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
