/*
 * Four material kinds with lowercase constants, so name returns the lowercase word.
 */
package com.dorvitec.business.config

enum class MaterialType {
    embedded,
    popup,
    strip,
    incentive
}
