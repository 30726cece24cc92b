/*
 * Placeholder Holidays screen whose navigation destinations are null.
 */
package galvetro.cardsnacks.fragments

class Holidays : ToBeDevelopedFragment() {
    override fun getIdentificationText() = "Holidays"
    override fun getNavDestinations() = null
}
