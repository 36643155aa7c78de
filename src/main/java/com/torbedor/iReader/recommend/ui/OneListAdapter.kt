/*
 * Displays one BookListResult as rows sharing a single layout. setPageData swaps the whole result
 * and redraws every row. Each ViewHolder fills its row from a BookSummary and hands it to the
 * fragment's callback when the row is tapped.
 */
package com.torbedor.iReader.recommend.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellelor.cata.zyts.R
import com.vellelor.cata.zyts.booklist.BookListResult
import com.vellelor.cata.zyts.booklist.BookSummary
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.read.TtsNew.ui.view.BookCornersView
import com.torbedor.iReader.tools.Util

class OneListAdapter(
    val onItemClick: (BookSummary?) -> Unit
) : RecyclerView.Adapter<OneListAdapter.ViewHolder>() {

    private var pageData: BookListResult? = null

    override fun getItemCount(): Int {
        // A null result or a null book list gives zero rows.
        return pageData?.books?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The value is constant, so every row is inflated from the same item layout.
        return 22
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val books = pageData?.books ?: return
        // Guards against a position that no longer fits after setPageData swapped in a shorter
        // list.
        if (position < 0 || position >= books.size) {
            return
        }
        holder.bindData(books[position])
    }

    fun setPageData(pageData: BookListResult?) {
        this.pageData = pageData
        // There is no diffing, so every visible row rebinds on each update.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OneListAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_novel_reccommend, parent, false)
        // The callback typed (BookSummary?) -> Unit is accepted where (BookSummary) -> Unit is
        // expected, because function parameter types are contravariant.
        return OneListAdapter.ViewHolder(
            onItemClick,
            itemView,
        )
    }

    class ViewHolder(
        private val onItemClick: (BookSummary) -> Unit,
        view: View
    ) : RecyclerView.ViewHolder(view) {

        private val rootView: View = view.findViewById(com.alimm.tanx.ui.R.id.root_view)
        private val spaceView: View = view.findViewById(R.id.space_view)
        private val coverView: BookCornersView = view.findViewById(R.id.iv_cover)
        private val titleView: TextView = view.findViewById(cn.jy.ad.sdk.R.id.tv_title)
        private val ratingView: TextView = view.findViewById(R.id.tv_rating)
        private val descriptionView: TextView = view.findViewById(R.id.tv_description)
        private val infoView: TextView = view.findViewById(R.id.tv_info)


        fun bindData(data: BookSummary) {
            // The spacer is shown only on the row bound at position 0. Recycled holders hide it
            // again on rebind, so it never lingers on later rows.
            if (adapterPosition == 0) {
                Util.showViews(spaceView)
            } else {
                Util.hideView(spaceView)
            }

            // The corner radius is 6dp converted to pixels on each bind.
            coverView.setCorners(Util.dipToPixel2(6), 15)
            coverView.setCoverUrl(data.cover)
            titleView.text = data.name
            ratingView.text = data.rating
            descriptionView.text = data.desc
            // Null fields get fallbacks so the info line always has three parts: the tag becomes
            // empty, the word count becomes a fixed fallback text, and a null reading count is
            // shown as 0 readers.
            val tags = listOf(
                data.tag ?: "",
                data.wordCount ?: "少于10",
                "${(data.readingCount ?: "0")}人在读",
            )
            val infoText = Util.appendTagStr(tags, 0, 0)
            infoView.text = infoText

            // The listener is replaced on every bind so a recycled row reports its current book
            // rather than the one it showed before.
            rootView.setOnClickListener {
                onItemClick(data)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }
}
