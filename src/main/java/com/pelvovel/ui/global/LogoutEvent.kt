/*
 * An empty class with only a no-argument constructor, so instances carry no data.
 */
package com.pelvovel.ui.global

class LogoutEvent {

    constructor()
}
