package com.dralania.mokeng.app.data.entity

/**
 * Interaction counts of a user in a circle (TopicService.circleUserInteraction). No screen in the
 * app reads its fields.
 */
class CircleUserInteraction
