/*
 * setDataSource() releases any old player, builds a looping MediaPlayer, gives it the current
 * surface if one exists, and prepares it asynchronously. The prepared callback starts playback
 * only if play() was asked for. The Surface comes from the view's own texture callbacks and goes
 * to whichever player exists, so the surface and the player may arrive in either order. release()
 * resets isPrepared but not isPlayRequested, so a play request carries over to a new data source.
 * release() also runs when the view leaves the window.
 */
package com.belrarel.limevpnfree.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * Plays a looping video on a TextureView with a MediaPlayer. play() and pause() may come before
 * the player is prepared: play is then remembered and started once preparation ends.
 */
class TextureVideoView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs),
    TextureView.SurfaceTextureListener {

    enum class ScaleType {
        // The video fills the view as the TextureView draws it, with no extra transform.
        DEFAULT
    }

    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var isPrepared = false
    private var isPlayRequested = false

    init {
        surfaceTextureListener = this
    }

    fun setScaleType(scaleType: ScaleType) {
        when (scaleType) {
            ScaleType.DEFAULT -> setTransform(null)
        }
    }

    fun setDataSource(uri: Uri) {
        release()
        val player = MediaPlayer()
        player.setDataSource(context, uri)
        player.isLooping = true
        player.setOnPreparedListener {
            isPrepared = true
            if (isPlayRequested) {
                it.start()
            }
        }
        surface?.let { player.setSurface(it) }
        mediaPlayer = player
        player.prepareAsync()
    }

    fun play() {
        isPlayRequested = true
        if (isPrepared) {
            mediaPlayer?.start()
        }
    }

    fun pause() {
        isPlayRequested = false
        val player = mediaPlayer
        // Calling pause() on an unprepared MediaPlayer is an illegal state, so both readiness and
        // playing are checked first.
        if (isPrepared && player != null && player.isPlaying) {
            player.pause()
        }
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        isPrepared = false
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        mediaPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        mediaPlayer?.setSurface(null)
        surface?.release()
        surface = null
        // Returning true lets the TextureView release the SurfaceTexture, since this view holds no
        // reference to it afterwards.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }
}
