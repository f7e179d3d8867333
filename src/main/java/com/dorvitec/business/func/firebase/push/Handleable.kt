package com.dorvitec.business.func.firebase.push

/**
 * 标记接口：实现它的 Activity 在 onCreate / onNewIntent 时处理推送带来的 Intent
 */
interface Handleable
