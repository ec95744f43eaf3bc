package items

/** A pending update of an item, holding the item's state as [holder]'s target. */
class ItemTask(val holder: ItemHolder)

class ItemHolder(val target: Any?)
