/*
 * Sizes the view to its video by reading VideoView's mMediaPlayer field through reflection, and
 * falls back to normal VideoView measuring on any failure.
 */
package com.ixlenor.bench.CustomViews

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.VideoView

import java.lang.reflect.Field

class FixedSizeVideoView : VideoView {
    constructor(ctx: Context) : super(ctx) {}
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            // measure to the video's own size via the hidden media player
            val metrics: MediaPlayer
            val field: Field = VideoView::class.java.getDeclaredField("mMediaPlayer")
            field.setAccessible(true)
            // A null player fails this cast and falls back to normal measuring as well.
            metrics = field.get(this) as MediaPlayer

            // getDefaultSize keeps the video size only under an UNSPECIFIED spec, so an AT_MOST or
            // EXACTLY spec of 500 gives 500 even for a 640-wide video.
            setMeasuredDimension(getDefaultSize(metrics.videoWidth, widthMeasureSpec),
                    getDefaultSize(metrics.videoHeight, heightMeasureSpec))
        } catch (e: Exception) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


}
