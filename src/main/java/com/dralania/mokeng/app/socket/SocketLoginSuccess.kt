package com.dralania.mokeng.app.socket

/**
 * Posted on "TAG_MoLi_Chat_Receive" when the chat socket accepted the login.
 */
class SocketLoginSuccess
