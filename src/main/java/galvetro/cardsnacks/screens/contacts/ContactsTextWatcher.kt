/*
 * Anko text-watcher setup that filters the owner's contacts again after each change to the watched
 * text.
 */
package galvetro.cardsnacks.screens.contacts

import org.jetbrains.anko.sdk27.coroutines.__TextWatcher

internal class ContactsTextWatcher(private val _owner: Contacts) : (__TextWatcher) -> Unit {
    override fun invoke(watcher: __TextWatcher) {
        watcher.afterTextChanged {
            _owner.filterContacts()
        }
    }
}
