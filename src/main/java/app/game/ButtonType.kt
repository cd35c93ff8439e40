/*
 * Declaration order fixes each constant's ordinal, from 0 for taptap through 4 for gravity.
 */
package app.game

/**
 * Control schemes; the name is stored under the "controlType" preference.
 */
enum class ButtonType {
    taptap, buttons, swipes, buttonsAndSwipes, gravity
}
