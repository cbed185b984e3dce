/*
 * Enumerates five fixed alert kinds, from Error through DeleteAccount.
 */
package com.pelvovel.ui.global

enum class BaseAlertType {
    Error,
    Deactivate,
    Activate,
    Return,
    DeleteAccount
}
