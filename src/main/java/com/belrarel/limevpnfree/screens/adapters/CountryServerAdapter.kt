/*
 * Feeds an ExpandableListView from a fixed list, with countries as groups and their servers as
 * children. A group with an empty name is drawn as an ad slot instead of a country row: position 2
 * shows nativeAd1 and position 5 shows nativeAd2 when they are set. Rows never change selection or
 * expansion themselves. Taps are forwarded to CountryServerListener with the group and child
 * positions and the row's selected flag at bind time, where child -1 means the country row itself.
 * Expansion requests go through onExpandGroup with the current state.
 */
package com.belrarel.limevpnfree.screens.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.ad.AdHelper
import com.belrarel.limevpnfree.model.CountryServer
import com.belrarel.limevpnfree.model.ServerItem
import com.belrarel.limevpnfree.screens.interfaces.CountryServerListener
import com.belrarel.limevpnfree.utils.Images

class CountryServerAdapter(
    private val context: Context,
    private val countryServerListener: CountryServerListener,
    private val countryServers: List<CountryServer>) : BaseExpandableListAdapter() {

    /**
     * Assigned from outside the adapter and read only in getGroupView, for the ad slot at group
     * position 2 (nativeAd2 serves position 5).
     */
    var nativeAd1: NativeAd? = null
    var nativeAd2: NativeAd? = null

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return countryServers[groupPosition].serverItems[childPosition]
    }

    /**
     * Child IDs are positions within their group, so the same ID repeats across groups.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Rows are recycled and inflated only when convertView is null, so every view below is
        // rebound on each call to avoid showing another server's data.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.item_server, null)
        }
        val item = getChild(groupPosition, childPosition) as ServerItem
        val tvName = convertView.findViewById<AppCompatTextView>(R.id.tvName)
        val ivFlag = convertView.findViewById<AppCompatImageView>(R.id.ivFlag)
        val ivSelected = convertView.findViewById<AppCompatImageView>(R.id.ivSelected)
        val ivStrength = convertView.findViewById<AppCompatImageView>(R.id.ivStrength)
        // For example, city "Paris" with id 3 displays "Paris 3".
        tvName.text = "${item.city} ${item.id}"
        Images.loadFromAsset(ivFlag, item.locale)
        // The signal icon asset is chosen by latency, so latency 2 loads "strength_2".
        Images.loadFromAsset(ivStrength, "strength_${item.latency}")
        if (item.isSelected) {
            ivSelected.setImageResource(R.drawable.ic_selected)
        } else {
            ivSelected.setImageResource(R.drawable.ic_not_selected)
        }
        // The listener is replaced on every bind so it carries this row's positions. It reports
        // the isSelected value as it was when the row was drawn.
        convertView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                countryServerListener.onClickItem(
                    groupPosition,
                    childPosition,
                    item.isSelected
                )
            }
        })
        return convertView
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return countryServers[groupPosition].serverItems.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return countryServers[groupPosition]
    }

    override fun getGroupCount(): Int {
        return countryServers.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpand: Boolean, convertView: View?, parent: ViewGroup): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country_server, null)
        }

        val item = getGroup(groupPosition) as CountryServer

        // Non-null here, because convertView was inflated above if it was missing.
        val adView = convertView!!.findViewById<RelativeLayout>(R.id.adView)
        val llServer = convertView.findViewById<LinearLayout>(R.id.llServer)

        // An empty name marks an ad placeholder rather than a country.
        if (item.name.isEmpty()) {
            adView.visibility = View.VISIBLE
            llServer.visibility = View.GONE
            // Only positions 2 and 5 get an ad. An empty-named group at any other position, or one
            // whose ad is still null, shows the adView container without populating it.
            if (groupPosition == 2 && nativeAd1 != null) {
                // isFirst tells AdHelper whether this recycled row already holds a NativeAdView,
                // being true only when none is found.
                val isFirst = convertView.findViewById<NativeAdView>(R.id.nativeAdView) == null
                AdHelper.populateNativeAdView(
                    inflater,
                    nativeAd1!!,
                    adView,
                    1,
                    isFirst
                )
            } else if (groupPosition == 5 && nativeAd2 != null) {
                val isFirst = convertView.findViewById<NativeAdView>(R.id.nativeAdView) == null
                AdHelper.populateNativeAdView(
                    inflater,
                    nativeAd2!!,
                    adView,
                    1,
                    isFirst
                )
            }
        } else {
            adView.visibility = View.GONE
            llServer.visibility = View.VISIBLE

            val tvName = convertView.findViewById<AppCompatTextView>(R.id.tvName)
            val ivFlag = convertView.findViewById<AppCompatImageView>(R.id.ivFlag)
            val ivArrow = convertView.findViewById<AppCompatImageView>(R.id.ivArrow)
            val ivSelected = convertView.findViewById<AppCompatImageView>(R.id.ivSelected)
            val rlArrow = convertView.findViewById<RelativeLayout>(R.id.rlArrow)

            // Countries with no servers lose the arrow area, so they offer no expand control.
            if (item.serverItems.isEmpty()) {
                rlArrow.visibility = View.GONE
            } else {
                rlArrow.visibility = View.VISIBLE
            }
            tvName.text = item.name
            Images.loadFromAsset(ivFlag, item.locale)
            // The arrow points down when the group is open and sideways when it is closed.
            if (isExpand) {
                ivArrow.setImageResource(R.drawable.ic_bottom)
            } else {
                ivArrow.setImageResource(R.drawable.ic_next)
            }
            if (item.isSelected) {
                ivSelected.setImageResource(R.drawable.ic_selected)
            } else {
                ivSelected.setImageResource(R.drawable.ic_not_selected)
            }

            // Tapping the country row reports child -1, which distinguishes a country selection
            // from a server selection.
            convertView.setOnClickListener {
                countryServerListener.onClickItem(groupPosition, -1, item.isSelected)
            }

            // Passes the current expanded state so the listener can decide whether to collapse or
            // expand the group.
            ivArrow.setOnClickListener {
                countryServerListener.onExpandGroup(groupPosition, isExpand)
            }
        }
        return convertView
    }

    /**
     * IDs come from positions, so they stay stable only while the order of countryServers is
     * unchanged.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
