/*
 * Holds one notification's key, creation time, description and link key as text.
 */
package com.jalralor.showcase.obj

class NotificationV2 {
    var keyId: String? = null
    var createdDate: String? = null
    var description: String? = null
    var linkKey: String? = null
}
