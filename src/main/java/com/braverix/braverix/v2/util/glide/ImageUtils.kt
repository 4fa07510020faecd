/*
 * Glide-based image helpers: conversions between drawables, bitmaps and URIs, and loaders that
 * fill an ImageView or produce a bitmap. loadBitmap wraps a blocking Glide request in an RxJava
 * Single, so the work runs on whatever scheduler the caller subscribes on. The ImageView loaders
 * enqueue asynchronous requests through the generated GlideApp API. loadImageWithListener can also
 * hide the view and a CardView parent until the load succeeds, then report the outcome through a
 * callback.
 */
package com.braverix.braverix.v2.util.glide

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.ResourceNotFoundException
import io.reactivex.Single
import java.util.concurrent.Callable
import timber.log.Timber

fun Drawable.toBitmap(): Bitmap {

    // A BitmapDrawable already wraps a bitmap, so that bitmap is returned as is instead of being
    // redrawn.
    if (this is BitmapDrawable)
        return bitmap

    // Other drawables are rasterised at their intrinsic size; one reporting -1, as drawables
    // without a natural size do, makes createBitmap throw because both dimensions must be
    // positive.
    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Bounds must match the canvas, otherwise draw() paints into whatever bounds were set before.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

fun Resources.getDrawableCompat(@DrawableRes id: Int): Drawable? {
    return ResourcesCompat.getDrawable(this, id, null)
}

fun String.parseUri(): Uri? {
    // Any exception from parsing becomes null.
    return try {
        Uri.parse(this)
    } catch (e: Exception) {
        null
    }
}

fun loadBitmap(context: Context, url: String, width: Int, height: Int, crop: Boolean): Single<Bitmap> {

    // Nothing loads until the Single is subscribed, and the Callable then blocks on Glide's
    // future, which Glide refuses on the main thread.
    val single = Single.fromCallable(Callable<Bitmap> {
        val builder = Glide.with(context).asBitmap().load(url)
        if (crop) {
            builder.apply(RequestOptions.centerCropTransform())
        }
        // Width and height are the target size in pixels that Glide decodes to, and that it
        // centre-crops to when crop is set.
        val future = builder.submit(width, height)
        // A null result is turned into ResourceNotFoundException, which the Single emits as an
        // error, while Glide failures surface as exceptions from get().
        future.get() ?: throw (ResourceNotFoundException())
    })
    return single
}

fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int = R.drawable.placeholder_hi) {
    val requests = GlideApp.with(this)
    // When the url is null or cannot be parsed, the placeholder resource itself becomes the model.
    // With the default argument, for example, a null url loads placeholder_hi.
    val model: Any = url?.parseUri() ?: placeholder

    requests.load(model)
        .placeholder(placeholder)
        .error(placeholder)
        .dontTransition()
        .into(this)
}

fun ImageView.loadImageWithListener(
    url: String?,
    @DrawableRes errorRes: Int? = null,
    hideUntilLoaded: Boolean = false,
    listener: ((Boolean, Drawable?, Boolean) -> Unit)? = null
) {

    if (url != null) {
        // INVISIBLE rather than GONE keeps the view's layout space while it loads, and a CardView
        // parent is hidden along with it.
        if (hideUntilLoaded) {
            visibility = View.INVISIBLE
            (parent as? CardView)?.visibility = View.INVISIBLE
        }

        val requests = GlideApp.with(this)
        val request = requests.load(url)
        errorRes?.let {
            request.error(it)
        }
        request.addListener(object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Runs on every success even when hideUntilLoaded was false, so a view that was
                // GONE also becomes visible.
                visibility = View.VISIBLE
                (parent as? CardView)?.visibility = View.VISIBLE
                listener?.invoke(true, resource, isFirstResource)
                // Returning false lets Glide still put the resource or the error drawable into the
                // view after the callback.
                return false
            }

            // On failure the view is made visible again only when it has an errorRes to show.
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                if (errorRes != null) {
                    visibility = View.VISIBLE
                    (parent as? CardView)?.visibility = View.VISIBLE
                }
                Timber.e("Failed loading image: $model")
                Timber.d(e)
                // The callback receives false and no drawable; the third argument passes on
                // Glide's isFirstResource unchanged.
                listener?.invoke(false, null, isFirstResource)
                return false
            }
        }).into(this)
    } else {
        // A null url cancels any pending request for this view and clears the image Glide had set,
        // so a reused view keeps no old picture.
        Glide.with(this).clear(this)
    }
}

fun Resources.getResourceUri(@DrawableRes resId: Int): Uri {
    return Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(getResourcePackageName(resId))
        .appendPath(getResourceTypeName(resId))
        .appendPath(getResourceEntryName(resId))
        .build()
}
