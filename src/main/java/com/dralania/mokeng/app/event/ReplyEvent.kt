package com.dralania.mokeng.app.event

/**
 * Posted when the reply id changed (praised, deleted or answered); "" after a new reply.
 */
class ReplyEvent(val id: String)
