package app.listener

/** Callback of DialogUtils.showCategoryInputDialog. categoryName is null when no defined category is chosen. */
interface CategoryInputListener {
    fun onCategoryEntered(name: String, categoryName: String?)
    fun onDismiss()
}
