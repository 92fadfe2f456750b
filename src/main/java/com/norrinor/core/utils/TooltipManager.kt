/*
 * Shows anchored tooltips and, for typed ones, limits how often each may appear by keeping a show
 * count in Hawk storage. show reads the count through canShow before building the tooltip, and
 * raises it only from the shown callback when incrementOnShow is set. disableShow, resetShowCount
 * and resetAllShowCounts let callers change the stored count directly.
 */
package com.norrinor.core.utils

import android.content.Context
import android.view.View
import com.norrinor.core.R
import com.norrinor.core.extensions.isAnimationDisabled
import com.orhanobut.hawk.Hawk
import it.sephiroth.android.library.tooltip.Tooltip

object TooltipManager {

    enum class TooltipType(private val maxShowCount: Int) {
        CHANGE_ORGANIZATION(1);

        internal fun canShow(): Boolean {
            // A missing key reads as 0, so a type never shown can appear until its count reaches
            // maxShowCount, which is once for CHANGE_ORGANIZATION.
            val count = Hawk.get(toString(), 0)
            return count < maxShowCount
        }

        fun disableShow() {
            // Storing the maximum makes canShow false from now on, whatever the earlier count was.
            Hawk.put(toString(), maxShowCount)
        }

        fun incrementShowCount() {
            val count = Hawk.get(toString(), 0)
            Hawk.put(toString(), count + 1)
        }

        fun resetShowCount() {
            // After deletion the next read falls back to 0, so the tooltip can show again.
            Hawk.delete(toString())
        }

        override fun toString(): String {
            // The stored key comes from the enum name, so CHANGE_ORGANIZATION uses
            // "tooltip_change_organization_count"; renaming a constant loses its saved count.
            return "tooltip_${super.toString().toLowerCase()}_count"
        }
    }

    fun resetAllShowCounts() {
        TooltipType.values().forEach { it.resetShowCount() }
    }

    fun show(type: TooltipType? = null,
            context: Context, view: View?, anchorGravity: Tooltip.Gravity, text: String = "", textResId: Int = 0,
            incrementOnShow: Boolean = false) {

        // A tooltip with no type has no limit and is always shown.
        if (type != null && !type.canShow()) return

        // A null or hidden anchor makes show return with nothing shown and no count change.
        if (view == null || !view.isShown) return

        val builder = Tooltip.Builder()
                .anchor(view, anchorGravity)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 0)
                .withArrow(true)
                .withOverlay(true)
                .fitToScreen(true)
                .text(if (textResId > 0) context.getString(textResId) else text)
                .withStyleId(R.style.TooltipStyle)

        if (!context.isAnimationDisabled()) {
            builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
        }

        if (type != null) {
            builder.withCallback(object : Tooltip.Callback {
                override fun onTooltipFailed(view: Tooltip.TooltipView) {}
                override fun onTooltipShown(view: Tooltip.TooltipView) {
                    // A tooltip that fails to show is never counted; without incrementOnShow the
                    // caller must raise the count or disable the tooltip itself.
                    if (incrementOnShow) {
                        type.incrementShowCount()
                    }
                }
                override fun onTooltipClose(view: Tooltip.TooltipView, byUser: Boolean, fromUser: Boolean) {}
                override fun onTooltipHidden(view: Tooltip.TooltipView) {}
            })
        }

        Tooltip.make(context, builder.build()).show()
    }
}
