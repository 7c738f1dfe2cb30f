package com.dralania.mokeng.app.event

/**
 * Posted on "TAG_Logout" when the server rejects the session (code 403).
 */
class LogoutEvent
