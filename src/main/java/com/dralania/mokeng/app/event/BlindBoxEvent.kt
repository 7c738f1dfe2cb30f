package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_BlindBox" after a blind-box action. payComplete 1 means a purchase was paid (the
 * receivers then poll for the prizes; 10 continues that poll), 0 just asks them to refresh.
 */
class BlindBoxEvent(val payComplete: Int = 0) {
    /** Posted when the last prize dialog closes; carries no payment (payComplete 0). */
    constructor(closed: Boolean) : this(0)
}
