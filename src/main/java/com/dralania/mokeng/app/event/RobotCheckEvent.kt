package com.dralania.mokeng.app.event

/**
 * Result of the robot (captcha) check that guards order creation.
 */
class RobotCheckEvent(val success: Boolean)
