package com.belrarel.limevpnfree.utils

import java.util.Locale

object NetworkUtils {

    /**
     * Formats a speed given in bytes per second with one decimal and 1024 steps, e.g. "1.5 Mb/s";
     * in bits (value * 8) when inBits, else in bytes. 0 gives "0 b/s" / "0 B/s".
     */
    fun parseSpeed(value: Double, inBits: Boolean): String {
        val units = if (inBits) {
            arrayOf("b/s", "Kb/s", "Mb/s", "Gb/s")
        } else {
            arrayOf("B/s", "KB/s", "MB/s", "GB/s")
        }
        var speed = if (inBits) value * 8 else value
        // An exact zero skips the loop and gives "0 b/s" or "0 B/s".
        if (speed == 0.0) {
            return "0 " + units[0]
        }
        var unit = 0
        // For example, 1536 B/s gives 1.5 KB/s. The loop stops at the G unit, so larger values
        // stay in that unit.
        while (speed >= 1024 && unit < units.size - 1) {
            speed /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", speed, units[unit])
    }
}
