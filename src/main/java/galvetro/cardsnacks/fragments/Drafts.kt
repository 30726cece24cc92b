/*
 * Placeholder Drafts screen with a single navigation action, labelled "Open draft", that leads to
 * the card editor.
 */
package galvetro.cardsnacks.fragments

import galvetro.cardsnacks.R

class Drafts : ToBeDevelopedFragment() {
    override fun getNavDestinations(): Array<Pair<Int, String>> =
        arrayOf(
            R.id.action_drafts_to_cardEditor to "Open draft"
        )

    override fun getIdentificationText() = "Drafts"
}
