/*
 * Keeps a user's gender and birthday, passing each change to wwkk.dp().recordByType and saving it
 * through SharePreUtils so the gender and birthday properties can read it back. registerInstance
 * creates a single instance lazily and publishes it as wwkk.Ext.dmpManager; create, init and
 * destroy do nothing. All three public recordAge overloads derive an age, an age group and a
 * birthday, then call the internal recordAge, which records and stores them.
 */
package com.dorvitec.business.func.dmp

import com.`fun`.pocket.games.StringFog
import com.dorvitec.business.func.dmp.InfoData.AgeGroup
import com.dorvitec.business.func.dmp.InfoData.Birthday
import com.dorvitec.business.func.dmp.InfoData.Gender
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import java.util.Calendar
import java.util.HashMap

class DmpManagerImpl private constructor() : DmpManager {
    internal var PATH_GENDER = StringFog.decrypt("")
    internal var PATH_AGE = StringFog.decrypt("")
    internal var USAGE_TYPE_DMP = StringFog.decrypt("")

    override fun create() {
    }

    override fun init() {
    }

    override fun destroy() {
    }

    /**
     * A missing entry also yields UNKNOWN, so this property never returns null.
     */
    override val gender: Gender
        get() {
            val value = SharePreUtils.getInstance().getString(SF_KEY_GENDER, null)
            if (value != null) {
                try {
                    return Gender.valueOf(value)
                } catch (e: IllegalArgumentException) {
                    // Unknown stored value falls back to UNKNOWN
                }
            }
            return Gender.UNKNOWN
        }
    /**
     * Returns null when nothing is stored or Birthday.parse throws; the stored text is what
     * Birthday.toString produced in recordAge.
     */
    override val birthday: Birthday?
        get() {
            val value = SharePreUtils.getInstance().getString(SF_KEY_BIRTHDAY, null)
            if (value != null) {
                try {
                    return Birthday.parse(value)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

    /**
     * A null gender is recorded and saved as UNKNOWN. The saved text is gender.name, which the
     * gender getter turns back into a value with valueOf.
     */
    override fun recordGender(gender: Gender?) {
        var gender = gender
        if (gender == null) {
            gender = Gender.UNKNOWN
        }
        val pairs: MutableMap<String, Any> = HashMap()
        pairs[StringFog.decrypt("")] = gender.toString()
        pairs[StringFog.decrypt("")] = VERSION
        wwkk.dp().recordByType(USAGE_TYPE_DMP, PATH_GENDER, pairs)
        SharePreUtils.getInstance().putString(SF_KEY_GENDER, gender.name)
    }

    override fun recordAge(age: Int) {
        val group = AgeGroup.CREATE(age)
        // The birth year is the current year minus the age plus one, with the date fixed to 1
        // January; with current year Y, age 30 gives Y - 29.
        val year = Calendar.getInstance()[Calendar.YEAR] - age + 1
        recordAge(age, group, Birthday(year, 1, 1))
    }

    override fun recordAge(group: AgeGroup) {
        // The group's value serves as the age, both for the recorded age and for the derived birth
        // year.
        val age = group.value
        val year = Calendar.getInstance()[Calendar.YEAR] - age + 1
        recordAge(age, group, Birthday(year, 1, 1))
    }

    override fun recordAge(year: Int, month: Int, day: Int) {
        // Age depends only on the year, so month and day do not change it; birth year B gives Y -
        // B + 1 in current year Y. The full date is kept as the birthday.
        val age = Calendar.getInstance()[Calendar.YEAR] - year + 1
        recordAge(age, AgeGroup.CREATE(age), Birthday(year, month, day))
    }

    /**
     * Records age, group, birthday text and VERSION under one usage type and path, then saves only
     * the birthday locally; age and group are not stored.
     */
    internal fun recordAge(age: Int, group: AgeGroup, birthday: Birthday) {
        val pairs: MutableMap<String, Any> = HashMap()
        pairs[StringFog.decrypt("")] = age.toString()
        pairs[StringFog.decrypt("")] = group.toString()
        pairs[StringFog.decrypt("")] = birthday.toString()
        pairs[StringFog.decrypt("")] = VERSION
        // toMutableMap hands recordByType a new map rather than pairs itself.
        wwkk.dp().recordByType(USAGE_TYPE_DMP, PATH_AGE, pairs.toMutableMap())
        SharePreUtils.getInstance().putString(SF_KEY_BIRTHDAY, birthday.toString())
    }

    companion object {
        fun registerInstance() {
            // Double-checked locking: the volatile field lets the unsynchronized first read see a
            // fully built instance, and the synchronized block makes sure only one is created;
            // later calls reassign that same instance.
            wwkk.Ext.dmpManager = instance ?: synchronized(this) {
                instance ?: DmpManagerImpl().also { instance = it }
            }
        }

        @Volatile
        private var instance: DmpManagerImpl? = null
        private var VERSION: String = StringFog.decrypt("")
        private var SF_KEY_GENDER: String = StringFog.decrypt("")
        private var SF_KEY_BIRTHDAY: String = StringFog.decrypt("")

        init {
            VERSION = StringFog.decrypt("")
            SF_KEY_GENDER = StringFog.decrypt("")
            SF_KEY_BIRTHDAY = StringFog.decrypt("")
        }
    }
}
