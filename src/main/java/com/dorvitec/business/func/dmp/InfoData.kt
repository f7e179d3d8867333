/*
 * Profile value types: gender, age groups and a birthday that converts to and from a yyyyMMdd
 * number.
 */
package com.dorvitec.business.func.dmp

class InfoData {

    enum class Gender {
        UNKNOWN,
        MALE,
        FEMALE
    }

    /**
     * 年龄段，value 为该段的起始年龄
     */
    enum class AgeGroup(val value: Int, private val maxAge: Int) {
        AGE_0_17(0, 17),
        AGE_18_24(18, 24),
        AGE_25_34(25, 34),
        AGE_35_44(35, 44),
        AGE_45_54(45, 54),
        AGE_55_64(55, 64),
        AGE_65_PLUS(65, Int.MAX_VALUE);

        override fun toString(): String {
            return value.toString()
        }

        companion object {
            @JvmStatic
            fun CREATE(age: Int): AgeGroup {
                for (group in values()) {
                    // Inclusive ranges checked in order: 30 gives AGE_25_34. Only negative ages
                    // miss every range and fall back to AGE_0_17.
                    if (age in group.value..group.maxAge) {
                        return group
                    }
                }
                return AGE_0_17
            }
        }
    }

    class Birthday(val year: Int, val month: Int, val day: Int) {

        /**
         * yyyyMMdd 形式的数字
         */
        override fun toString(): String {
            // Example: 1990, 5, 7 gives 19900507, and the multipliers keep month and day at two
            // digits.
            return (year * 10000 + month * 100 + day).toString()
        }

        companion object {
            @JvmStatic
            fun parse(s: String): Birthday {
                val value = s.trim().toInt()
                // Reverses toString by division: 19900507 gives year 1990, month 5, day 7. Text
                // that isn't a number makes toInt throw.
                return Birthday(value / 10000, value / 100 % 100, value % 100)
            }
        }
    }
}
