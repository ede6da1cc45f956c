/*
 * Shows the proxy servers as an expandable list of countries, each with its servers, and records
 * the one the user picks. The country list comes once from DataRepository and is kept in
 * countryServers, so later view creations rebuild the adapter from it without asking again. Taps
 * come back through CountryServerListener. They move a single selection flag, write the choice to
 * KeyStorage and then call the host activity's updateProxy. Two AdHelper instances each load one
 * native ad into the adapter, and onDestroy releases both.
 */
package com.belrarel.limevpnfree.screens.fragments

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.nativead.NativeAd
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.ad.AdHelper
import com.belrarel.limevpnfree.ad.AdNativeCallBack
import com.belrarel.limevpnfree.data.DataRepository
import com.belrarel.limevpnfree.data.KeyStorage
import com.belrarel.limevpnfree.model.CountryServer
import com.belrarel.limevpnfree.screens.adapters.CountryServerAdapter
import com.belrarel.limevpnfree.screens.interfaces.CountryServerListener

import io.reactivex.disposables.Disposable

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_proxies.view.*

class ProxiesFragment : Fragment(R.layout.fragment_proxies), CountryServerListener {

    // Filled by the App component in onCreate, so it is only usable from then on.
    @Inject
    lateinit var dataRepository: DataRepository
    @Inject
    lateinit var keyStorage: KeyStorage

    // The running country request, kept so that it can be disposed on a re-request or on destroy.
    private var disposable: Disposable? = null

    private var adapter: CountryServerAdapter? = null

    // Last tapped group and child, overwritten on every onClickItem call.
    private var groupPos = 0
    private var childPos = 0

    private var listener: OnFragmentListener? = null

    private val adHelper1 = AdHelper()
    private val adHelper2 = AdHelper()

    // Starts empty, and an empty list is what tells onViewCreated to fetch the countries.
    private var countryServers: List<CountryServer> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireActivity().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A retained fragment whose view is created again already has the list, so it only binds a
        // new adapter.
        if (countryServers.isEmpty()) {
            // Drops any earlier request, so that two results cannot each build an adapter.
            disposable?.dispose()
            disposable = dataRepository.countries
                .subscribe({ list ->
                    countryServers = list
                    initAdapter()
                }, { })
        } else {
            initAdapter()
        }
    }

    private fun initAdapter() {
        if (requireView().elv != null) {
            adapter = CountryServerAdapter(requireContext(), this, countryServers)
            requireView().elv.setAdapter(adapter)
            // Every group is opened, so all servers are visible at once; for 3 countries, groups
            // 0, 1 and 2 are expanded.
            for (i in countryServers.indices) {
                requireView().elv.expandGroup(i)
            }
        }
        loadNatives()
    }

    // Natives are asked for once the adapter exists, so an ad that loads first is not dropped.
    private fun loadNatives() {
        adHelper1.initNative(
            requireActivity(),
            object : AdNativeCallBack {
                override fun onNativeFailed() {
                    super.onNativeFailed()
                }

                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)
                    // The ad the adapter already holds is destroyed before being replaced, so only
                    // the newest one stays alive.
                    adapter?.nativeAd1?.destroy()
                    adapter?.nativeAd1 = nativeAd
                    // Rebinds the rows so the adapter can draw the new ad.
                    adapter?.notifyDataSetChanged()
                }
            },
            R.string.native_all_1,
            R.string.native_all_2,
            R.string.native_all_3
        )
        adHelper2.initNative(
            requireActivity(),
            object : AdNativeCallBack {
                override fun onNativeFailed() {
                    super.onNativeFailed()
                }

                override fun onNativeLoaded(nativeAd: NativeAd) {
                    super.onNativeLoaded(nativeAd)
                    adapter?.nativeAd2?.destroy()
                    adapter?.nativeAd2 = nativeAd
                    adapter?.notifyDataSetChanged()
                }
            },
            R.string.native_all_1,
            R.string.native_all_2,
            R.string.native_all_3
        )
    }

    override fun onExpandGroup(groupPosition: Int, isExpanded: Boolean) {
        if (isExpanded) {
            // Toggles the group: an open group is closed and a closed one is opened.
            requireView().elv.collapseGroup(groupPosition)
        } else {
            requireView().elv.expandGroup(groupPosition)
        }
    }

    override fun onClickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean) {
        groupPos = groupPosition
        childPos = childPosition
        // A childPosition of -1 means the country row itself was tapped rather than one of its
        // servers. For group 2 and child 0, server 0 of country 2 is flagged and both it and its
        // country are stored.
        if (childPosition != -1) {
            // All flags are cleared first, so only one country or server is marked at a time.
            resetSelected()
            countryServers[groupPos].serverItems[childPos].isSelected = true
            keyStorage.countryServer = countryServers[groupPos]
            keyStorage.serverItem = countryServers[groupPos].serverItems[childPos]
            listener?.updateProxy()
        } else {
            resetSelected()
            countryServers[groupPosition].isSelected = true
            // A null server together with a country records that a country was picked with no
            // specific server.
            keyStorage.serverItem = null
            keyStorage.countryServer = countryServers[groupPosition]
            // The listener is called only after KeyStorage holds the new choice.
            listener?.updateProxy()
        }

    }

    private fun resetSelected() {
        for (countryServer in countryServers) {
            countryServer.isSelected = false
            for (serverItem in countryServer.serverItems) {
                serverItem.isSelected = false
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnFragmentListener, otherwise attaching fails at once
        // with a RuntimeException.
        if (context is OnFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Released so the fragment no longer refers to the activity after it detaches.
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        adHelper1.destroy()
        adHelper2.destroy()
        // The ads stored in the adapter are destroyed along with both helpers.
        adapter?.nativeAd1?.destroy()
        adapter?.nativeAd2?.destroy()
    }

    interface OnFragmentListener {
        fun updateProxy()
    }
}
