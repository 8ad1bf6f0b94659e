/*
 * Extends React Native's layout shadow node. setMargins records each margin prop in a local array,
 * passes it on to the base class and marks the array dirty. onBeforeLayout then clears the flag
 * and calls applyMargins, so margin changes reach that hook once before the next layout.
 */
package layout.safearea

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.NativeViewHierarchyOptimizer
import com.facebook.react.uimanager.ViewProps
import com.facebook.react.uimanager.annotations.ReactPropGroup
import com.facebook.yoga.YogaConstants

class SafeAreaViewShadowNode :
    LayoutShadowNode() {
    /**
     * One slot per entry of PADDING_MARGIN_SPACING_TYPES; setMargins writes to it by the mapped
     * spacing type, not by prop position.
     */
    private val margins: FloatArray = FloatArray(ViewProps.PADDING_MARGIN_SPACING_TYPES.size)
    private var marginsDirty = false

    /**
     * Every slot starts as UNDEFINED, so a side that is never set reads as unset rather than as 0.
     */
    init {
        for (i in margins.indices) {
            margins[i] = YogaConstants.UNDEFINED
        }
    }

    private fun applyMargins() {
        // No-op
    }

    override fun onBeforeLayout(nativeViewHierarchyOptimizer: NativeViewHierarchyOptimizer) {
        // The flag is cleared before applyMargins runs, so a batch of margin changes triggers it
        // once rather than on every layout pass.
        if (marginsDirty) {
            marginsDirty = false
            applyMargins()
        }
    }

    @ReactPropGroup(
        names = [ViewProps.MARGIN, ViewProps.MARGIN_VERTICAL, ViewProps.MARGIN_HORIZONTAL, ViewProps.MARGIN_START, ViewProps.MARGIN_END, ViewProps.MARGIN_TOP, ViewProps.MARGIN_BOTTOM, ViewProps.MARGIN_LEFT, ViewProps.MARGIN_RIGHT]
    )
    override fun setMargins(position: Int, margin: Dynamic) {
        // The prop's group position maps through PADDING_MARGIN_SPACING_TYPES to a slot; any
        // non-number value, such as null, is stored as UNDEFINED.
        margins[ViewProps.PADDING_MARGIN_SPACING_TYPES[position]] =
            if (margin.type == ReadableType.Number) margin.asDouble()
                .toFloat() else YogaConstants.UNDEFINED
        super.setMargins(position, margin)
        marginsDirty = true
    }


    override fun setLocalData(data: Any) {
        // No-op
    }
}
