package com.dralania.mokeng.app.data.entity

/**
 * A day of the sale calendar (CommonService.calendarList). No screen in the app reads its fields.
 */
class CalendarSaleData
