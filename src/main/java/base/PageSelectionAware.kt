package base

import androidx.fragment.app.Fragment

/**
 * A page of a ViewPager2 that learns which page is selected (setupLazyLoadedViewPager2Listeners
 * registers it) and loads its content when selected.
 */
abstract class PageSelectionAware : Fragment() {

    protected var selectedPage = -1
        private set

    fun setCurrentPage(page: Int) {
        selectedPage = page
    }

    fun onPageSelected(position: Int) {
        selectedPage = position
        onPageSelected()
    }

    abstract fun onPageSelected()
}
