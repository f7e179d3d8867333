package com.dorvitec.business.func.fluyt

import com.android.fluyt.api.IUserSwitches

/**
 * 交给 Fluyt 的用户开关
 */
open class WKBaseUserSwitches : IUserSwitches
