package com.belrarel.limevpnfree.utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.IOException

object Images {

    /**
     * Shows the asset "<name>.png" in the view; a missing asset leaves the view as it is.
     */
    fun loadFromAsset(imageView: ImageView, name: String) {
        try {
            // use closes the asset stream even when decoding throws.
            imageView.context.assets.open("$name.png").use { stream ->
                imageView.setImageBitmap(BitmapFactory.decodeStream(stream))
            }
        } catch (e: IOException) {
        }
    }
}
