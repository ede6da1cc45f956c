/*
 * Checks the server list and proxy loading against the rows of stubs/server/proxies.csv, with
 * ApiServer running for DataTest and none for DataOfflineTest. Rows are read per test instance,
 * skipping blank and '#' lines, and split on commas; field 1 is the country name, 2 the server id,
 * 3 the city. ProxiesFragment and ProxyFragment are created only as injection targets for
 * KeyStorage, the data repository and the view-model factory, and MainActivity is built lazily so
 * tests that need no screen never create it.
 */
package com.belrarel.limevpnfree.data

import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import com.belrarel.limevpnfree.App
import com.belrarel.limevpnfree.ApiServer
import com.belrarel.limevpnfree.Host
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.model.CountryServer
import com.belrarel.limevpnfree.model.ServerItem
import com.belrarel.limevpnfree.screens.activities.MainActivity
import com.belrarel.limevpnfree.screens.fragments.ProxiesFragment
import com.belrarel.limevpnfree.screens.fragments.ProxyFragment
import com.belrarel.limevpnfree.screens.view_model.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * A tall screen: a list view lays out only rows that fit, and texts() keeps only shown views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class DataTest {
    private val host = Host()
    private val app = host.app as App
    /**
     * Never attached; only its injected keyStorage and dataRepository are used.
     */
    private val p = ProxiesFragment().also { app.component.inject(it) }
    private val keys = p.keyStorage
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java, MainActivity.makeIntent(app, true)).setup().get() }
    private val rows = File("stubs/server/proxies.csv").readLines().filter { it.isNotBlank() && it[0] != '#' }.map { it.split(",") }
    private val countries = rows.map { it[1] }.distinct()

    /**
     * Waits until the list exists and has laid out at least one row.
     */
    private fun list() = host.waitFor { main.findViewById<ExpandableListView>(R.id.elv)?.takeIf { it.childCount > 0 } }!!

    /**
     * Walks depth first in child order, so texts come out in on-screen order; only shown TextViews
     * with non-empty text are kept.
     */
    private fun texts(v: View): List<TextView> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.takeIf { it.isShown && it.text.isNotEmpty() })

    /**
     * nativeStatus is set before subscribing so the repository sees it; r stays null until the
     * countries arrive, which the wait polls for.
     */
    private fun names(nativeStatus: Int): List<String> {
        keys.nativeStatus = nativeStatus
        var r: List<String>? = null
        p.dataRepository.countries.subscribe({ r = it.map { c -> c.name } }, {})
        return host.waitFor { r }!!
    }

    /** The connect screen's llProxy opens the list with the data file's countries and their servers. */
    @Test
    fun listShowsCountriesWithServers() {
        main.findViewById<View>(R.id.llProxy).performClick()
        // groupBy keeps first-appearance order, so a row with fields Germany, 5, Berlin yields
        // "Germany" then "Berlin 5" after it.
        val expected = rows.groupBy { it[1] }.flatMap { (c, s) -> listOf(c) + s.map { "${it[3]} ${it[2]}" } }
        assertEquals(expected, texts(list()).map { it.text.toString() })
    }

    /** Picking server 2 of the second country stores both, and the reopened list marks it. */
    @Test
    fun pickedServerIsStoredAndMarked() {
        // The row holding the TextView, not the TextView itself, gets the click.
        main.openList()
        (texts(list()).first { it.text == "Berlin 5" }.parent as View).performClick()
        assertEquals("de", keys.countryServer.locale)
        assertEquals(listOf(5, "Berlin"), keys.serverItem.let { listOf(it.id, it.city) })
        main.openList()
        val a = list().expandableListAdapter
        // Flattens every child of every group so exactly one selected server, id 5, must remain.
        val marked = (0 until a.groupCount).flatMap { g -> (0 until a.getChildrenCount(g)).map { a.getChild(g, it) as ServerItem } }
        assertEquals(listOf(5), marked.filter { it.isSelected }.map { it.id })
    }

    /** A load returns the stored server's proxy; an unknown choice reports error_other. */
    @Test
    fun loadReturnsChosenProxy() {
        keys.countryServer = CountryServer("Germany", "de")
        keys.serverItem = ServerItem(5, "Berlin", "de")
        keys.countSeconds = 60 // the test's own state: time left
        // The factory comes from injection; the fragment is never attached.
        val vm = ProxyFragment().also { app.component.inject(it) }.viewModelFactory.create(MainViewModel::class.java)
        vm.load()
        // Checked right after load with no time run, so "loading" is posted at once.
        assertEquals("loading", vm.statusLiveData.value)
        val proxy = host.waitFor { vm.proxyConfigLiveData.value }!!
        assertEquals(listOf(5, 10805, "de-user-5"), listOf(proxy.id, proxy.port, proxy.username))
        // "zz" matches no country, so the next load ends in error_other; takeIf skips the
        // "loading" value on the way.
        keys.countryServer = CountryServer("X", "zz")
        vm.load()
        assertEquals("error_other", host.waitFor { vm.statusLiveData.value?.takeIf { it != "loading" } })
    }

    /** The list gets ad slots at positions 2 and 5 only while nativeStatus != 0. */
    @Test
    fun adSlotsOnlyWhileNativeOn() {
        // With countries A to F, names(1) is A, B, "", C, D, "", E, F; the second add needs at
        // least four countries or it throws.
        assertEquals(countries.toMutableList().apply { add(2, ""); add(5, "") }, names(1))
        assertEquals(countries, names(0))
    }

    companion object {
        @ClassRule @JvmField
        val server = ApiServer()
    }
}

/**
 * No ApiServer rule here, so loads get no API answer.
 */
@RunWith(RobolectricTestRunner::class)
class DataOfflineTest {
    private val host = Host()
    private val app = host.app as App

    /** Without the API a load reports error_no_internet; with no time left it posts only time_over. */
    @Test
    fun loadWithoutServer() {
        val f = ProxyFragment().also { app.component.inject(it) }
        val vm = f.viewModelFactory.create(MainViewModel::class.java)
        val seen = ArrayList<String>()
        // observeForever records every posted status in order, with no lifecycle owner.
        vm.statusLiveData.observeForever { seen.add(it) }
        vm.load()
        host.run(500)
        // A fresh app has no time left, so the first load posts only time_over.
        assertEquals(listOf("time_over"), seen)
        f.keyStorage.countSeconds = 60 // the test's own state: time left
        vm.load()
        // Waits for a third value, the one after "loading".
        host.waitFor { seen.getOrNull(2) }
        assertEquals(listOf("time_over", "loading", "error_no_internet"), seen)
    }

    /** KeyStorage keeps the chosen country and server across instances, a cleared server as null. */
    @Test
    fun keyStorageKeepsChoice() {
        val keys = KeyStorage(app)
        assertNull(keys.countryServer)
        keys.countryServer = CountryServer("Germany", "de")
        keys.serverItem = ServerItem(5, "Berlin", "de")
        val again = KeyStorage(app)
        // A second instance reads the stored choice back.
        assertEquals(listOf("de", 5, "de"), listOf(again.countryServer.locale, again.serverItem.id, again.serverItem.locale))
        // Clearing the server leaves the stored country in place.
        keys.serverItem = null
        assertNull(KeyStorage(app).serverItem)
        assertEquals("de", KeyStorage(app).countryServer.locale)
    }
}
