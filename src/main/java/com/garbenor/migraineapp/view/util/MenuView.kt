/*
 * Builds a vertical menu from a Kotlin DSL and inflates it into views. MenuViewFactory.build runs
 * the caller's lambda on an ItemScope, whose methods append ButtonItem, GroupItem and PairItem
 * entries to a MenuBuilder list. Nested GroupScope and PairScope lambdas run at once to collect
 * their own buttons. attachToContainer then asks each item for its view, stacks the views in a new
 * vertical LinearLayout and adds that to the parent. playEntranceAnimation works only after
 * attachToContainer and before detach, since it animates the remembered layout's children.
 */
package com.garbenor.migraineapp.view.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.ui.binding.ImagePairBinding
import app.ui.binding.StatsCardBinding
import res.R

/**
 * Only MenuBuilder.build creates instances, so menus come from the factory DSL; the list received
 * here is the builder's own list.
 */
class MenuView private constructor(
    private val items: List<MenuItem2>
) {


    /**
     * Set by attachToContainer and cleared by detach; while it is null the entrance animation does
     * nothing.
     */
    private var container: LinearLayout? = null

    fun attachToContainer(parent: ViewGroup?, params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)
    ) {
        // A null parent builds nothing and leaves container unchanged.
        parent ?: return

        val linearLayout = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = params
        }

        // Each item gets the new layout as the parent for inflating its layout params, then is
        // added here in list order.
        items.forEach { item ->
            val itemView = item.createView(linearLayout)
            linearLayout.addView(itemView)
        }

        // A second attach builds a fresh layout, and container then refers only to the newest one.
        container = linearLayout
        parent.addView(linearLayout)
    }

    /**
     * Only the reference is dropped; the layout stays inside its parent.
     */
    fun detach() {
        container = null
    }

    /**
     * Each top-level child slides in from 40 px to the left while fading in. With three children
     * the delays are 100, 200 and 300 ms, so the last one finishes at 550 ms. A group counts as
     * one child.
     */
    fun playEntranceAnimation() {
        val layout = container ?: return
        for (i in 0 until layout.childCount) {
            val view = layout.getChildAt(i)
            view.alpha = 0f
            view.translationX = -40f
            view.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(250L)
                .setStartDelay(100L * (i + 1)) // stagger effect
                .start()
        }
    }

    interface MenuItem2 {
        fun createView(parent: ViewGroup): View

        /**
         * textRes and clickListener are public because PairItem reads them from its three buttons.
         */
        class ButtonItem(
            @param:DrawableRes private val iconRes: Int?,
            @get:StringRes val textRes: Int,
            val clickListener: View.OnClickListener,
            @param:DrawableRes private val extraIconRes: Int? = null,
            @param:ColorRes private val tintRes: Int? = R.color.menuIconTint,
            private val alpha: Float = 1f
        ) : MenuItem2 {
            override fun createView(parent: ViewGroup): View {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ImagePairBinding.inflate(inflater, parent, false)

                if (iconRes != null) {
                    binding.startImage.setImageResource(iconRes)
                }
                // The tint is applied to both images, including a hidden end image; a null tint
                // leaves the inflated tint untouched.
                if (tintRes != null) {
                    binding.startImage.imageTintList = ContextCompat.getColorStateList(parent.context, tintRes)
                    binding.endImage.imageTintList = ContextCompat.getColorStateList(parent.context, tintRes)
                }
                binding.imageCaption.setText(textRes)

                // Only the logout entry gets a content description, taken from a fixed literal
                // rather than a string resource.
                if(textRes == R.string.menuLogout) {
                    binding.root.setContentDescription("menu.main_menu.button_logout")
                }

                extraIconRes?.let {
                    binding.endImage.setImageResource(it)
                }
                // alpha affects only the end image, which is shown only when extraIconRes is
                // non-null.
                binding.endImage.alpha = alpha
                binding.endImage.isVisible = extraIconRes != null

                binding.root.setOnClickListener(clickListener)

                return binding.root
            }
        }

        /**
         * Stacks its buttons in a nested vertical layout with an optional background and the
         * menuItemTopMargin gap above it.
         */
        class GroupItem(
            @param:DrawableRes private val backgroundRes: Int?,
            private val items: List<MenuItem2>

        ) : MenuItem2 {
            override fun createView(parent: ViewGroup): View {
                val linearLayout = LinearLayout(parent.context).apply {
                    orientation = LinearLayout.VERTICAL
                    if (backgroundRes != null) {
                        setBackgroundResource(backgroundRes)
                    }
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = parent.context.resources.getDimensionPixelSize(R.dimen.menuItemTopMargin)
                    }
                }

                items.forEach {
                    // The cast requires every child to be a ButtonItem. GroupScope adds nothing
                    // else, and any other type would throw ClassCastException.
                    val itemView = (it as ButtonItem).createView(linearLayout)
                    linearLayout.addView(itemView, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ))
                }

                return linearLayout
            }
        }

        /**
         * Renders a stats card with its own icon and text. Of the three ButtonItems only textRes
         * and clickListener are used, so their icons, tints and alpha are ignored.
         */
        class PairItem(
            @param:DrawableRes private val iconRes: Int,
            @param:StringRes private val textRes: Int,
            private val topButton: ButtonItem,
            private val leftButton: ButtonItem,
            private val rightButton: ButtonItem,
        ) : MenuItem2 {
            override fun createView(parent: ViewGroup): View {
                val binding = StatsCardBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                binding.statsIcon.setImageResource(iconRes)
                binding.statsText4.setText(textRes)
                // The inflated params are copied into LinearLayout params to add the top margin,
                // which the LinearLayout parents built here honour.
                binding.root.layoutParams = (LinearLayout.LayoutParams(binding.root.layoutParams)).apply {
                    topMargin = parent.context.resources
                        .getDimensionPixelSize(R.dimen.menuItemTopMargin)
                }
                // Buttons map onto the card as top to statsText3, left to statsText1 and right to
                // statsText2.
                binding.statsText3.apply {
                    setText(this@PairItem.topButton.textRes)
                    setOnClickListener(this@PairItem.topButton.clickListener)
                }
                binding.statsText1.apply {
                    setText(this@PairItem.leftButton.textRes)
                    setOnClickListener(this@PairItem.leftButton.clickListener)
                }
                binding.statsText2.apply {
                    setText(this@PairItem.rightButton.textRes)
                    setOnClickListener(this@PairItem.rightButton.clickListener)
                }

                return binding.root
            }
        }
    }


    // Scope class to configure the menu items
    open class ItemScope(private val builder: MenuBuilder) {
        /**
         * Adds a top-level ButtonItem with the default tint and full end-image alpha; it is open
         * so subclasses of ItemScope can change it.
         */
        open fun basicItem(
            @DrawableRes iconRes: Int?,
            @StringRes textRes: Int,
            action: View.OnClickListener,
            @DrawableRes extraIconRes: Int? = null,
        ) {
            val menuItem = MenuItem2.ButtonItem(iconRes, textRes, action, extraIconRes)
            builder.items.add(menuItem)
        }

        /**
         * The lambda runs immediately on a fresh GroupScope, so the group holds exactly the
         * buttons added during that call.
         */
        fun iconGroup(
            @DrawableRes backgroundRes: Int?,
            scope: GroupScope.() -> Unit
        ) {
            val groupScope = GroupScope()
            groupScope.scope()
            val menuItem = MenuItem2.GroupItem(backgroundRes, groupScope.items)
            builder.items.add(menuItem)
        }

        /**
         * Same as iconGroup, but with no background.
         */
        fun group(
            scope: GroupScope.() -> Unit
        ) {
            val groupScope = GroupScope()
            groupScope.scope()
            val menuItem = MenuItem2.GroupItem(null, groupScope.items)
            builder.items.add(menuItem)
        }

        fun pairItem(
            @DrawableRes iconRes: Int,
            @StringRes textRes: Int,
            scope: PairScope.() -> Unit
        ) {
            val pairScope = PairScope()
            pairScope.scope()
            // Destructuring relies on build returning top, left and right in that order; a missing
            // button throws before any item is added.
            val (topButton, leftButton, rightButton) = pairScope.build()

            val menuItem = MenuItem2.PairItem(
                iconRes,
                textRes,
                topButton,
                leftButton,
                rightButton,
            )
            builder.items.add(menuItem)
        }
    }

    /**
     * Collects ButtonItems for one group; the groupItem overloads differ in whether they take an
     * extra icon and an end-image alpha.
     */
    class GroupScope {
        val items = mutableListOf<MenuItem2>()

        fun addButton(
            @DrawableRes iconRes: Int?,
            @StringRes textRes: Int,
            action: View.OnClickListener,
        ) {
            items.add(MenuItem2.ButtonItem(iconRes, textRes, action))
        }

        fun groupItem(
            @DrawableRes iconRes: Int?,
            @StringRes textRes: Int,
            @ColorRes tintRes: Int? = R.color.menuIconTint,
            action: View.OnClickListener,
        ) {
            items.add(MenuItem2.ButtonItem(iconRes, textRes, action, tintRes = tintRes))
        }

        fun groupItem(
            @DrawableRes iconRes: Int?,
            @StringRes textRes: Int,
            @DrawableRes extraIconRes: Int?,
            @ColorRes tintRes: Int? = R.color.menuIconTint,
            alpha: Float = 1f,
            action: View.OnClickListener,
        ) {
            items.add(
                MenuItem2.ButtonItem(
                    iconRes,
                    textRes,
                    action,
                    extraIconRes = extraIconRes,
                    tintRes = tintRes,
                    alpha = alpha
                )
            )
        }

        fun groupItem(
            @DrawableRes iconRes: Int?,
            @StringRes textRes: Int,
            @DrawableRes extraIconRes: Int?,
            @ColorRes tintRes: Int? = R.color.menuIconTint,
            action: View.OnClickListener,
        ) {
            items.add(
                MenuItem2.ButtonItem(
                    iconRes,
                    textRes,
                    action,
                    extraIconRes = extraIconRes,
                    tintRes = tintRes,
                )
            )
        }
    }

    /**
     * Each setter replaces any earlier button for its slot, and the stored buttons carry no icon.
     */
    class PairScope {
        private var topButton: MenuItem2.ButtonItem? = null
        private var leftButton: MenuItem2.ButtonItem? = null
        private var rightButton: MenuItem2.ButtonItem? = null

        fun setTopButton(@StringRes textRes: Int, action: View.OnClickListener) {
            topButton = MenuItem2.ButtonItem(null, textRes, action)
        }

        fun setLeftButton(@StringRes textRes: Int, action: View.OnClickListener) {
            leftButton = MenuItem2.ButtonItem(null, textRes, action)
        }

        fun setRightButton(@StringRes textRes: Int, action: View.OnClickListener) {
            rightButton = MenuItem2.ButtonItem(null, textRes, action)
        }

        /**
         * All three slots must be set inside the pairItem lambda, or IllegalStateException is
         * thrown.
         */
        fun build(): List<MenuItem2.ButtonItem> {
            val top = topButton ?: throw IllegalStateException("Top button for Pair Menu Item is not initialized!")
            val left = leftButton ?: throw IllegalStateException("Left button for Pair Menu Item is not initialized!")
            val right = rightButton ?: throw IllegalStateException("Right button for Pair Menu Item is not initialized!")
            return listOf(top, left, right)
        }
    }

    /**
     * ItemScope appends to items directly, and build hands this same list to MenuView.
     */
    class MenuBuilder {
        val items = mutableListOf<MenuItem2>()

        fun createItemScope() = ItemScope(this)

        fun build(): MenuView = MenuView(items)
    }

    companion object MenuViewFactory {
        /**
         * Example: build { basicItem(icon, text, listener) } yields a MenuView with one
         * ButtonItem, not yet attached to any parent.
         */
        fun build(scope: ItemScope.() -> Unit): MenuView {
            val builder = MenuBuilder()
            builder.createItemScope().scope()
            return builder.build()
        }
    }
}
