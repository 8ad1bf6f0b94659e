// Stand-in for the Sendbird chat SDK's FileMessageCreateParams (not served by any registry): the file (or its url), its name, data and custom type.
package com.sendbird.android.params

import java.io.File

class FileMessageCreateParams(var file: File? = null) {
    var fileUrl: String? = null
    var fileName: String? = null
    var data: String? = null
    var customType: String? = null
}
