package com.galvivo.platformhelper

/** what to share: [shareType] 1 text, 2 media (the [media] URIs, with [text]) */
class PlatformShare @JvmOverloads constructor(
    var shareType: Int = 1,
    var subject: String? = null,
    var text: String? = null,
    var media: List<String> = emptyList()
)
