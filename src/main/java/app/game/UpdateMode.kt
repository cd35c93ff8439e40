/*
 * Reordering the entries changes what each mode does, because the ordinal is switched on.
 */
package app.game

/**
 * How often a RenderTexture renders again; RenderTexture.getTextureId switches on the ordinal.
 */
enum class UpdateMode { once, eachFrame, quality10fps, quality1fps }

typealias QualityLevel = UpdateMode
