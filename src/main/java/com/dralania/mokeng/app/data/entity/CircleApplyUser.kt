package com.dralania.mokeng.app.data.entity

/**
 * A user asking to join a circle (TopicService.circleApplyList). No screen in the app reads its
 * fields.
 */
class CircleApplyUser
