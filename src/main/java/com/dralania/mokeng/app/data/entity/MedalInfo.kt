package com.dralania.mokeng.app.data.entity

/**
 * A medal (CommonService.medalList). No screen in the app reads its fields.
 */
class MedalInfo
