/*
 * Level states. Their declaration order fixes the ordinals that LevelState reads, so reordering
 * them changes behaviour.
 */
package app.game

/**
 * State of a level. LevelState reads the ordinals: 1, 3 and 4 are running, 3 and 4 are over.
 */
enum class GameMode {
    New, Progress, Pause, GameOver, Win
}
