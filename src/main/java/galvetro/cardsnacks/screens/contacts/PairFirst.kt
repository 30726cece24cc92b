/*
 * Returns the first string of a string pair, as a reusable function object.
 */
package galvetro.cardsnacks.screens.contacts

object PairFirst : (Pair<String, String>) -> String {
    override fun invoke(it: Pair<String, String>) = it.first
}
