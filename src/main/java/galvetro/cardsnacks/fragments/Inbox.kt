/*
 * Inbox is a ShoeboxList with listType set to 0, and everything else comes from ShoeboxList.
 */
package galvetro.cardsnacks.fragments

class Inbox : ShoeboxList() {
    override val listType = 0
}
