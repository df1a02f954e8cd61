/*
 * The round states that ComposableStateRenderer hands to drawGameStatus.
 */
package app.cashout;

public enum GameState {
    IDLE,
    PLAYING,
    DROPPED,
    COLLAPSED,
    CASHED_OUT
}
