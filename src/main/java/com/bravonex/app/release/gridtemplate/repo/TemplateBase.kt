/*
 * Empty open base type that TemplateInfo2 extends, so both share one type.
 */
package com.bravonex.app.release.gridtemplate.repo

open class TemplateBase
