package app.geo

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import app.android.ext.dpToPxInt
import app.location2.DistrictLookup
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.locations.District

/** Map helpers: the district of a point, polygon centres, text markers, the location permission. */
object GeoMapUtils {

    val instance get() = this

    /** A marker image showing a text, anchored at [location]. */
    class TextMarker(val location: GeoCoordinates?, val bitmap: Bitmap)

    /** The district whose area holds [point], or null when it lies outside all of [districts]. */
    fun findDistrict(point: GeoCoordinates, districts: List<District>?): District? =
        DistrictLookup.districtAt(point, districts)

    /** The mean of the vertices of a polygon. */
    fun polygonCentroid(points: List<GeoCoordinates>): GeoCoordinates {
        /**
         * No points gives a default GeoCoordinates.
         */
        if (points.isEmpty()) return GeoCoordinates()
        /**
         * The square (0,0), (2,0), (2,2), (0,2) gives (1,1). Vertices bunched on one side pull the
         * point there.
         */
        return GeoCoordinates(points.sumOf { it.latitude } / points.size, points.sumOf { it.longitude } / points.size)
    }

    /** [text] in white on a rounded label of [color]; [padding] in dp, [fontSize] in sp. Null without a text. */
    fun createTextMarker(context: Context?, location: GeoCoordinates?, text: String?, padding: Int, fontSize: Int, color: Int): TextMarker? {
        if (context == null || text.isNullOrEmpty()) return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = android.graphics.Color.WHITE
            // sp to px: 12 sp at a scaled density of 2.0 is 24 px.
            textSize = fontSize * context.resources.displayMetrics.scaledDensity
        }
        val pad = context.dpToPxInt(padding)
        // Text width plus padding on both sides. At least 1 px, because createBitmap throws on 0.
        val width = (paint.measureText(text) + 2 * pad).toInt().coerceAtLeast(1)
        val height = (paint.fontSpacing + 2 * pad).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        // The corner radius equals the padding.
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), pad.toFloat(), pad.toFloat(), background)
        // drawText takes the baseline. ascent() is negative, so the top of the text sits at the
        // padding.
        canvas.drawText(text, pad.toFloat(), pad - paint.ascent(), paint)
        return TextMarker(location, bitmap)
    }

    /** Neither fine nor coarse location may be read. */
    fun lacksLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
}
