/*
 * Loads remote images into ImageViews with Glide, first skipping requests whose Activity is
 * finishing or destroyed, since Glide.with rejects a destroyed Activity.
 */
package com.galnozo.myusage.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galnozo.myusage.R

object GlideHelper {
    /**
     * A null context or a finishing or destroyed Activity counts as dead; any other Context, such
     * as the application one, counts as alive.
     */
    private fun isContextAlive(context: Context?): Boolean {
        if (context == null) return false
        
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
        }
        
        return true
    }

    @JvmStatic
    fun loadImage(context: Context, migrationUrl: String?, imageView: ImageView) {
        if (!isContextAlive(context)) return
        
        Glide.with(context)
            .load(migrationUrl)
            .priority(Priority.IMMEDIATE)
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
            .placeholder(R.drawable.logo)
            .into(imageView)
    }

    /**
     * The logo address is built from utilityCode, so a null code puts the text null into the path.
     * Disk and memory caching are both off, so each call fetches the image again.
     */
    @JvmStatic
    fun loadUtilityLogo(context: Context, utilityCode: String?, imageView: ImageView, placeholder: Int) {
        if (!isContextAlive(context)) return
        
        val url = "https://www.utility-portal.example/static/images/logo/mobile/$utilityCode.png"
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .placeholder(placeholder)
            .into(imageView)
    }
}
