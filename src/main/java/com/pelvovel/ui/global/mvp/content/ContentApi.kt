/*
 * Lists the content pages, each carrying the path segment that getContent requests.
 */
package com.pelvovel.ui.global.mvp.content

enum class ContentApi(val path: String) {
    PROTOCOLS("protocols"),
    USER_MANUAL("user-manual"),
    TRAINING_MANUAL("training-manual"),
    INSTALLATION_INSTRUCTION("installation-instructions"),
    HOW_SIGMA_WORKS("how-sigma-works")
}
