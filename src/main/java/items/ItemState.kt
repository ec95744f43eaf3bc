package items

/** An item's label and the presenter that shows it. */
class ItemState(val presenter: ItemPresenter) {
    var label: String? = null
}
