/*
 * Profile contract. It exposes gender and an optional birthday, and age can be recorded as a
 * number, an AgeGroup or a date.
 */
package com.dorvitec.business.func.dmp

import com.dorvitec.business.func.dmp.InfoData.AgeGroup
import com.dorvitec.business.func.dmp.InfoData.Birthday
import com.dorvitec.business.func.dmp.InfoData.Gender

interface DmpManager {

    fun create()

    fun init()

    fun destroy()

    val gender: Gender

    val birthday: Birthday?

    fun recordGender(gender: Gender?)

    fun recordAge(age: Int)

    fun recordAge(group: AgeGroup)

    fun recordAge(year: Int, month: Int, day: Int)
}
