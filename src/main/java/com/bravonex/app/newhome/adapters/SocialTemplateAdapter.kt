/*
 * Shows a horizontal list of social template cards and opens the tapped template. Each card has a
 * fixed 178dp height and a width scaled from its template's aspect ratio, and its image is loaded
 * with Glide. The bound TemplateData is stored in the touch view's tag and read back when tapped,
 * so a recycled holder acts on its latest item. The owning SocialTemplateSection is passed in so
 * that click analytics can report the section's current card position through getType().
 */
package com.bravonex.app.newhome.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bravonex.app.MainPage
import com.bravonex.app.R
import com.bravonex.app.newhome.cards.SocialTemplateSection
import com.bravonex.app.newhome.model.NewMainPageContent
import com.bravonex.app.newhome.model.TemplateData
import com.bravonex.app.release.ProportionRegistry
import com.bravonex.app.release.gridtemplate.GridTemplateLaunchInfo
import com.bravonex.app.release.gridtemplate.builder.aspectRatioToCode
import com.bravonex.baselib.AsyncRunner
import com.bravonex.baselib.analytics.grid.BehaviorReporter
import com.bravonex.baselib.analytics.grid.GridMainpageContent
import com.bravonex.baselib.glide.GlideTransform

class SocialTemplateAdapter (private val templates: ArrayList<TemplateData>, private val mainPage: MainPage, private val templateSection: SocialTemplateSection) : RecyclerView.Adapter<SocialTemplateViewHolder>() {
    /**
     * Converted to pixels once when the adapter is built and shared by every item; each item's
     * width is derived from it.
     */
    private val itemHeight = AsyncRunner.dpToPx(178)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SocialTemplateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.social_template_list_item, parent, false)
        return SocialTemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: SocialTemplateViewHolder, position: Int) {
        val h : TemplateData = templates[position] ?:return
        // The click listener reads this tag when tapped instead of capturing h, so it follows
        // whichever item was bound last.
        holder.touchView.tag = h
        // Without an image URL or template info, this bind shows no image and the layout's 134dp width.
        Glide.with(this.mainPage).clear(holder.image)
        // Sizes are reset on every bind because a recycled holder keeps the width computed for its
        // previous item.
        holder.itemView.layoutParams.height = itemHeight
        holder.itemView.layoutParams.width = AsyncRunner.dpToPx(134)
        if (h.imageUrl.isNotEmpty()) {
            val templateInfo = h.templateInfo
            if (templateInfo != null) {
                // The template's aspect ratio is first turned into a code, and that code is then
                // looked up in the ratio registry.
                var ratio= ProportionRegistry.RatioRegistry.getRatio(aspectRatioToCode(templateInfo.aspectRatio))
                try {
                    // For example, a 3:4 ratio gives wh = 0.75; at a density of 2, itemHeight is
                    // 356px, so the width becomes 267px. toInt truncates any fraction.
                    val wh = ratio.width / ratio.height.toFloat()
                    holder.itemView.layoutParams.height = itemHeight
                    holder.itemView.layoutParams.width = (itemHeight * wh).toInt()
                    // DATA caches the downloaded source, and centerCrop fills the scaled box.
                    Glide.with(this.mainPage)
                            .load(h.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop()
                            .placeholder(GlideTransform.getDefaultDrawable())
                            .into(holder.image)
                } catch (e: Exception) {
                    // A failure is only logged. The item keeps the size already set and shows no
                    // loaded image.
                    e.printStackTrace()
                } catch (e: OutOfMemoryError){
                    e.printStackTrace()
                }
            }
        }
        holder.touchView.setOnClickListener {
            val tag = holder.touchView.tag ?: return@setOnClickListener
            (tag as TemplateData).let {
                // Items without templateInfo do nothing when tapped, even though they may show an
                // image.
                val templateInfo = it.templateInfo ?:return@setOnClickListener
                // The same string id is used both to launch the template and in both analytics
                // reports.
                val templateId = "${it.id}"
                val info = GridTemplateLaunchInfo(templateInfo.templateUrl, templateId, templateInfo.templateType, templateInfo.templateName)
                val content = NewMainPageContent(templateSection.getType(), 2, templateId)
                mainPage.openGridTemplate(info, content)
                BehaviorReporter.reportFeatureClick(31, 1, 0)
                GridMainpageContent(templateSection.getType(), 2, 2, 1, templateId).reportAsync()
            }
        }
    }

    override fun getItemCount() = templates.size
}
