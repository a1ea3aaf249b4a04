package com.renvatec.sdk.bookreader.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.nb_tools.getActivity

/**
 * Skinnable resources: looked up by name in the reader's skin (BookReaderActivity.skinResources) first,
 * else taken from the app.
 */
object ResourcesUtil {

    /** The skin's resources and the skin id of the app resource [id], when the skin has it */
    private fun skinResource(context: Context, id: Int): Pair<Resources, Int>? {
        val skin = (context.getActivity() as? BookReaderActivity)?.skinResources ?: return null
        val pkg = SkinHelper.skinPackageName ?: return null
        val res = context.resources
        val skinId = skin.getIdentifier(res.getResourceEntryName(id), res.getResourceTypeName(id), pkg)
        return if (skinId == 0) null else skin to skinId
    }

    fun getSkinColor(context: Context, @ColorRes id: Int): Int {
        val (skin, skinId) = skinResource(context, id) ?: return ContextCompat.getColor(context, id)
        return ResourcesCompat.getColor(skin, skinId, null)
    }

    fun getSkinDrawable(context: Context, @DrawableRes id: Int): Drawable? {
        val (skin, skinId) = skinResource(context, id) ?: return ContextCompat.getDrawable(context, id)
        return ResourcesCompat.getDrawable(skin, skinId, null)
    }

    fun setSkinImage(view: ImageView, @DrawableRes id: Int) {
        view.setImageDrawable(getSkinDrawable(view.context, id))
    }

    fun setSkinBackground(view: View, @DrawableRes id: Int) {
        view.background = getSkinDrawable(view.context, id)
    }

    /**
     * The text of the asset at [path], from the skin first, else from the app; null when neither has it.
     */
    fun getSkinAssets(context: Context, path: String): String? {
        val skin = (context.getActivity() as? BookReaderActivity)?.skinResources
        for (assets in listOfNotNull(skin?.assets, context.assets)) {
            try {
                return assets.open(path).bufferedReader().use { it.readText() }
            } catch (e: java.io.IOException) {
                // not in this package
            }
        }
        return null
    }
}
