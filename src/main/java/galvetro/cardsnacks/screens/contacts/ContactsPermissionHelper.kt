/*
 * Function object that builds a PermissionHelper for the owner, whose listener records a tracking
 * event and then loads contacts once permission is granted.
 */
package galvetro.cardsnacks.screens.contacts

import com.justadeveloper96.permissionhelper.PermissionHelper
import galvetro.cardsnacks.utils.trackEvent

internal class ContactsPermissionHelper(private val _owner: Contacts) : () -> PermissionHelper {
    override fun invoke(): PermissionHelper {
        return PermissionHelper(_owner).setListener(object : PermissionHelper.PermissionsListener {
            override fun onPermissionGranted(request_code: Int) {
                _owner.trackEvent("contacts_tappedAllowPermission")

                _owner.loadContacts()
            }

            // Repeated rejections do nothing: no event is tracked and contacts are not loaded.
            override fun onPermissionRejectedManyTimes(rejectedPerms: List<String>, request_code: Int) {}

        })
    }
}
