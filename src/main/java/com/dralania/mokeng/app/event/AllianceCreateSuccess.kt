package com.dralania.mokeng.app.event

/**
 * Posted when the user created or joined an alliance, so the chat room reloads the user.
 */
class AllianceCreateSuccess
