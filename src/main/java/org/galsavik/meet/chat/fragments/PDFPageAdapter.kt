/*
 * Shows a PDF in a RecyclerView with one item per page, drawing each page into a bitmap as wide as
 * the screen less a 40dp margin. The height follows the page's aspect ratio. Each bind opens the
 * page, renders it and closes it again. Recycling a view releases its bitmap.
 */
package org.galsavik.meet.chat.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.pdf.PdfRenderer
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.rilconferences.R
import org.galsavik.meet.util.DimensionUtil

class PDFPageAdapter(
    private val mPdfRenderer: PdfRenderer,
    private val displayMatrix: DisplayMetrics,
    private val context: Context
) : RecyclerView.Adapter<PDFPageAdapter.ViewHolder>() {
    /**
     * This field is shared by all holders. Each render opens a page into it and closes it before
     * returning, so this adapter keeps at most one page open at a time.
     */
    lateinit var mCurrentPage: PdfRenderer.Page
    override fun getItemCount(): Int {
        return mPdfRenderer.pageCount
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.render(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pdf_page, parent, false)
        return ViewHolder(view)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // The ImageView is cleared before its bitmap is recycled, so it never draws a recycled
        // bitmap. Bitmaps that are already recycled are skipped.
        holder.also {
            val drawable = (it.view as AppCompatImageView).drawable
            (it.view as AppCompatImageView).setImageDrawable(null)
            if (drawable is BitmapDrawable) {
                if (!drawable.bitmap.isRecycled) {
                    drawable.bitmap.recycle()
                }
            }
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun render(position: Int) {
            mCurrentPage = mPdfRenderer.openPage(position)
            val factor =
                DimensionUtil.pt2Px(context, mCurrentPage.height) /
                        DimensionUtil.pt2Px(context, mCurrentPage.width).toFloat()
            // For example, a 1080 px screen where 40dp is 120 px gives a width of 960. A factor of
            // 1.294 then gives 1242.24, which toInt truncates to a height of 1242.
            val width = displayMatrix.widthPixels - DimensionUtil.dp2Px(context, 40f)
            val height = width * factor
            val bitmap: Bitmap =
                Bitmap.createBitmap(width, height.toInt(), Bitmap.Config.ARGB_8888)
            mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            (view as AppCompatImageView).setImageBitmap(bitmap)
            mCurrentPage.close()
        }
    }
}
