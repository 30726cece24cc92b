package galvetro.cardsnacks.fragments

class Sent : ShoeboxList() {
    /**
     * The list type this fragment reports to ShoeboxList.
     */
    private val listType = 1

    override fun getListType(): Int {
        return listType
    }
}
