/*
 * Returns the second string of a string pair, as a reusable function object.
 */
package galvetro.cardsnacks.screens.contacts

object PairSecond : (Pair<String, String>) -> String {
    override fun invoke(it: Pair<String, String>) = it.second
}
