package com.dralania.mokeng.app.event

/**
 * A text entered or picked on another screen (remark, reason, nickname...), posted back to the
 * screen that asked for it.
 */
class MessageEvent(val message: String)
