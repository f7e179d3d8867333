package com.dorvitec.business.func.fluyt

/**
 * 原生素材模板，templateName 交给 ArmadaViewCompat 选用对应布局
 */
interface ITemplate {
    fun templateName(): String
}
