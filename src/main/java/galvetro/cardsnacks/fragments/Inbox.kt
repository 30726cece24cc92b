package galvetro.cardsnacks.fragments

class Inbox : ShoeboxList() {
    /**
     * This is never reassigned, so getListType always returns 0.
     */
    private var listType = 0

    override fun getListType() = listType
}
