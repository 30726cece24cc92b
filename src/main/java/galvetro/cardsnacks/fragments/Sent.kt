package galvetro.cardsnacks.fragments

/**
 * A ShoeboxList whose only change is setting listType to 1.
 */
class Sent : ShoeboxList() {
    override val listType = 1
}
