package com.dralania.mokeng.app.data.entity

/**
 * A user in search results or expert lists. No screen in the app reads its fields.
 */
class UserExpertInfo
